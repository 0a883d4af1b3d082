package com.alvenor.hexchest.data.item;

/**
 * Plain holder for one badge; id is 0 and the strings are null until set.
 */
public class Badge {

    private int id;
    private String label;
    private String description;

    // Getters
    public String getDescription() { return description; }
    public int getId() { return id; }
    public String getLabel() { return label; }

    // Setters
    public void setDescription(String value) { description = value; }
    public void setId(int value) { id = value; }
    public void setLabel(String value) { label = value; }
}
