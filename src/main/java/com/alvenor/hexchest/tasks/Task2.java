package com.alvenor.hexchest.tasks;

import android.content.Context;

import com.alvenor.hexchest.R;

/**
 * Shared state for a task; claim does nothing here and each subclass sets its own payout.
 */
public class Task2 {

    protected boolean claimed;
    protected double percent;
    protected double amount;
    protected int progress;
    protected int completions;
    protected String label;
    protected String key;
    protected int target;
    protected int reward;
    protected int stage;

    public Task2() {
        claimed = false;
    }

    public void claim() {}

    // Getters
    public int getReward() { return reward; }
    public int getTarget() { return target; }
    /**
     * Returns a resource id, not text: the id of "<key>_desc", or common_unk when getIdentifier
     * gives 0.
     */
    public int getDescriptionId(Context context) {
        return context.getResources().getIdentifier(key + "_desc", "string", context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier(key + "_desc", "string", context.getPackageName());
    }
    public String getKey() { return key; }
    public int getProgress() { return progress; }
    public int getStage() { return stage; }
    /**
     * Uses key itself as the string resource name, falling back to common_unk.
     */
    public String getTitle(Context context) { return context.getString(context.getResources().getIdentifier(key,"string", context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier(key,"string", context.getPackageName())); }
    public double getAmount() { return amount; }
    public String getLabel() { return label; }
    public double getPercent() { return percent; }

    /**
     * Has no cap, so progress can pass target.
     */
    public void incrementProgress() {
        progress++;
    }
    /**
     * completions has no getter or setter in this class.
     */
    public void incrementCompletions() { completions++; }
    /**
     * Makes a claimed task claimable again; the next claim pays out again.
     */
    public void resetClaimed() {
        claimed = false;
    }

    // Setters
    public void setReward(int value) { reward = value; }
    public void setTarget(int value) { target = value; }
    public void setClaimed(boolean value) { claimed = value; }
    public void setKey(String value) { key = value; }
    public void setProgress(int value) { progress = value; }
    public void setStage(int value) { stage = value; }
    public void setAmount(double value) { amount = value; }
    public void setLabel(String value) { label = value; }
    public void setPercent(double value) { percent = value; }
}
