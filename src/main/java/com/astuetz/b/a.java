/*
 * Holds one public static array, assigned once by the static initializer when the class first
 * loads.
 */
package com.astuetz.b;

/** Attribute resource ids. */
public final class a {
    public static final int[] a;

    static {
        a = new int[]{2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998};
    }
}
