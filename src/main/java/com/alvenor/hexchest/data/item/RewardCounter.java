package com.alvenor.hexchest.data.item;

/**
 * Counts copies of one Reward and keeps a separate bonus tally; a new counter starts at one copy
 * and zero bonus.
 */
public class RewardCounter {

    private int count;
    private int bonus;
    private Reward reward;

    public RewardCounter(Reward reward) {
        this.count = 1;
        this.bonus = 0;
        this.reward = reward;
    }

    /**
     * Plain subtraction with no clamp, so removing 5 from a count of 3 leaves -2.
     */
    public void removeCount(int value) { count -= value; }

    // Getters
    public int getCount() { return count; }
    public int getForgeCount() { return bonus; }
    public Reward getReward() { return reward; }

    // Setters
    public void addCount(int value) { count += value; }
    public void addForgeCount(int value) { bonus += value; }
    public void setCount(int value) { count = value; }
    public void setForgeCount(int value) { bonus = value; }
}
