/*
 * Counts copies of one IconInfo and keeps a separate bonus tally behind the forge-count accessors;
 * a new counter starts at one copy and zero bonus.
 */
package com.alvenor.hexchest.data.item;

public class IconCounter {

    private int count;
    private int bonus;
    private IconInfo icon;

    public IconCounter(IconInfo icon) {
        this.count = 1;
        this.bonus = 0;
        this.icon = icon;
    }

    /**
     * Clamps at zero instead of going negative, so count 2 minus 4 gives 0 while 4 minus 2 gives
     * 2.
     */
    public void removeCount(int value) {
        if (count > value) {
            count = count - value;
        } else {
            count = 0;
        }
    }

    // Getters
    public int getCount() { return count; }
    public int getForgeCount() { return bonus; }
    public IconInfo getIcon() { return icon; }

    // Setters
    public void addCount(int value) { count += value; }
    public void addForgeCount(int value) { bonus += value; }
    public void setCount(int value) { count = value; }
    public void setForgeCount(int value) { bonus = value; }
}
