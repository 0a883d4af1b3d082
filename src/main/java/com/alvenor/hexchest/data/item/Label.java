/*
 * Plain holder for a label's key, title, subtitle and hint; every field is null until set.
 */
package com.alvenor.hexchest.data.item;

public class Label {

    private String key;
    private String subtitle;
    private String title;
    private String hint;

    // Getters
    public String getKey() { return key; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getHint() { return hint; }
    /**
     * hasTitle and hasHint test only for null, so an empty string still counts as present.
     */
    public boolean hasTitle() { return title != null; }
    public boolean hasHint() { return hint != null; }

    // Setters
    public void setKey(String key) { this.key = key; }
    public void setTitle(String title) { this.title = title; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setHint(String hint) { this.hint = hint; }
}
