/*
 * Counts copies of one Badge and keeps a separate bonus tally behind the forge-count accessors; a
 * new counter starts at one copy and zero bonus.
 */
package com.alvenor.hexchest.data.item;

public class BadgeCounter {

    private int count;
    private int bonus;
    private Badge badge;

    public BadgeCounter(Badge badge) {
        this.count = 1;
        this.bonus = 0;
        this.badge = badge;
    }

    /**
     * Clamps at zero instead of going negative, so count 3 minus 5 gives 0 while 5 minus 3 gives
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
    public Badge getBadge() { return badge; }

    // Setters
    public void addCount(int value) { count += value; }
    public void addForgeCount(int value) { bonus += value; }
    public void setCount(int value) { count = value; }
    public void setForgeCount(int value) { bonus = value; }
}
