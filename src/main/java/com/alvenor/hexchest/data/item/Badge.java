package com.alvenor.hexchest.data.item;

/**
 * Plain holder for one badge; level is 0 and the strings are null until set.
 */
public class Badge {

    private int level;
    private String label;
    private String description;

    // Getters
    public String getDescription() { return description; }
    public int getLevel() { return level; }
    public String getLabel() { return label; }

    // Setters
    public void setDescription(String value) { description = value; }
    public void setLevel(int value) { level = value; }
    public void setLabel(String value) { label = value; }
}
