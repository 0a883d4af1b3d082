/*
 * Holds an icon's index, label and fallback text, and turns the index into a localized description
 * from Android string resources.
 */
package com.alvenor.hexchest.data.item;

import android.content.Context;

public class IconInfo {

    private int index;
    private String label;
    private String fallback;

    // Getters
    public String describe(Context context) {
        // The resource name comes from the index, so index 7 looks up icon_desc_7; a missing name
        // gives id 0, getString then throws, and the catch returns fallback, which stays null
        // until set.
        try {
            int id = context.getResources().getIdentifier("icon_desc_" + index,"string",context.getPackageName());
            return context.getString(id);
        } catch (Exception e) {
            return fallback;
        }
    }
    public int getIndex() { return index; }
    public String getLabel() { return label; }

    // Setters
    public void setFallback(String value) { fallback = value; }
    public void setIndex(int value) { index = value; }
    public void setLabel(String value) { label = value; }
}
