/*
 * Base type for upgrades. It stores pricing, level, completions, a prerequisite key and a claimed
 * flag, and resolves its title and description from string resources named after the key.
 * ChestTask, CoinTask and GemTask check claimed in claim so their effect applies once, until
 * resetClaimed or setClaimed(false) reopens it; RewardTask never checks it.
 */
package com.alvenor.hexchest.tasks;

import android.content.Context;

import com.alvenor.hexchest.R;

/**
 * One upgrade of data_upgrades; claim does nothing here and each subclass applies its own effect.
 */
public class Upgrade {

    /**
     * Protected so subclass claim methods can read and set it directly.
     */
    protected boolean claimed;
    /**
     * Scale of a claim's effect per level; CoinTask and GemTask divide it by 100 as a percentage,
     * while RewardTask adds level times it as a flat amount.
     */
    protected double effectPerLevel;
    protected double priceMultiplier;
    protected int level;
    protected int completions;
    protected String requiredUpgrade;
    protected String key;
    protected int currency;
    protected int basePrice;
    protected int maxLevel;

    public Upgrade() {
        claimed = false;
    }

    public void claim() {}

    // Getters
    public int getBasePrice() { return basePrice; }
    public int getCurrency() { return currency; }
    /**
     * Returns a resource id, not text: the id of <key>_desc when it exists, else common_unk, so
     * the caller must resolve it itself.
     */
    public int getDescriptionId(Context context) {
        return context.getResources().getIdentifier(key + "_desc", "string", context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier(key + "_desc", "string", context.getPackageName());
    }
    public String getKey() { return key; }
    public int getLevel() { return level; }
    public int getMaxLevel() { return maxLevel; }
    /**
     * Here the key itself is the resource name, so key gold_boost reads the string gold_boost, and
     * a missing name shows common_unk.
     */
    public String getTitle(Context context) { return context.getString(context.getResources().getIdentifier(key,"string", context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier(key,"string", context.getPackageName())); }
    public double getPriceMultiplier() { return priceMultiplier; }
    public String getRequiredUpgrade() { return requiredUpgrade; }
    public double getEffectPerLevel() { return effectPerLevel; }

    /**
     * Has no cap, so the level can pass the maximum.
     */
    public void incrementLevel() {
        level++;
    }
    /**
     * Nothing in this class reads completions back.
     */
    public void incrementCompletions() { completions++; }
    /**
     * Makes a claimed upgrade claimable again; the next claim pays out again.
     */
    public void resetClaimed() {
        claimed = false;
    }

    // Setters
    public void setBasePrice(int value) { basePrice = value; }
    public void setCurrency(int value) { currency = value; }
    /**
     * Passing false has the same effect as resetClaimed, and passing true blocks the guarded claim
     * methods.
     */
    public void setClaimed(boolean value) { claimed = value; }
    public void setKey(String value) { key = value; }
    public void setLevel(int value) { level = value; }
    public void setMaxLevel(int value) { maxLevel = value; }
    public void setPriceMultiplier(double value) { priceMultiplier = value; }
    public void setRequiredUpgrade(String value) { requiredUpgrade = value; }
    public void setEffectPerLevel(double value) { effectPerLevel = value; }
}
