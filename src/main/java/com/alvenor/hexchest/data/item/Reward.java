/*
 * Plain holder for one reward: index and rarity ints plus title, subtitle, key and hint strings.
 * The ints start at 0 and the strings at null until set.
 */
package com.alvenor.hexchest.data.item;

public class Reward {

    private int index;
    private int rarity;
    private String title;
    private String subtitle;
    private String key;
    private String hint;

    // Getters
    public int getIndex() { return index; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getKey() { return key; }
    public int getRarity() { return rarity; }
    public String getHint() { return hint; }
    /**
     * Both checks test only for null, so an empty title or hint still reports true.
     */
    public boolean hasTitle() { return title != null; }
    public boolean hasHint() { return hint != null; }

    // Setters
    public void setIndex(int value) { index = value; }
    public void setTitle(String value) { title = value; }
    public void setSubtitle(String value) { subtitle = value; }
    public void setKey(String value) { key = value; }
    public void setRarity(int value) { rarity = value; }
    public void setHint(String value) { hint = value; }
}
