/*
 * Counts copies of one Label and keeps a separate bonus tally; a new counter starts at one copy
 * and zero bonus.
 */
package com.alvenor.hexchest.data.item;

public class LabelCounter {

    private int count;
    private int bonus;
    private Label label;

    public LabelCounter(Label label) {
        this.count = 1;
        this.bonus = 0;
        this.label = label;
    }

    /**
     * Plain subtraction with no clamp, so removing 5 from a count of 3 leaves -2.
     */
    public void removeCount(int value) { count -= value; }

    // Getters
    public int getCount() { return count; }
    public Label getLabel() { return label; }
    public int getForgeCount() { return bonus; }

    // Setters
    public void addCount(int value) { count += value; }
    public void addForgeCount(int value) { bonus += value; }
    public void setCount(int value) { count = value; }
    public void setForgeCount(int value) { bonus = value; }
}
