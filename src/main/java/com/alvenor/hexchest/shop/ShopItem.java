package com.alvenor.hexchest.shop;

import android.content.Context;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.R;

import java.io.Serializable;

public class ShopItem implements Serializable {

    private int tier;
    private int cost;
    private int bonus;
    private int limit;
    private int quantity;
    private double rate;
    private String key;

    // Getters
    public int getCost() { return cost; }
    public String describe(Context context) {
        // A null context yields an empty string rather than a lookup.
        if (context == null) {
            return "";
        }
        return context.getString(context.getResources().getIdentifier("shop_item_"+key+"_desc","string",context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier("shop_item_"+key+"_desc","string",context.getPackageName()));
    }
    public String getKey() { return key; }
    public int getTier() { return tier; }
    public int getBonus() { return bonus; }
    public int getLimit() { return limit; }
    public String getTitle(Context context) {
        if (context == null) {
            return "";
        }
        return context.getString(context.getResources().getIdentifier("shop_item_"+key,"string",context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier("shop_item_"+key,"string",context.getPackageName()));
    }
    public int getQuantity() { return quantity; }
    public double getRate() { return rate; }

    /**
     * A switch on a null key throws NullPointerException, so key must be set before granting.
     */
    public void grant(int quantity) {
        switch (key) {
            case "key":
                GameState.getInstance().addTokens(quantity);
                break;
            case "chest":
                GameState.getInstance().addGems(quantity);
                break;
            case "essence_orange":
                GameState.getInstance().addEnergy(quantity);
                break;
            case "essence_blue":
                GameState.getInstance().addCoins(quantity);
                break;
            case "other_name_reset":
                // Clears the player name and ignores quantity.
                GameState.getInstance().setPlayerName("");
                break;
            default:
                // Any key not listed above goes to a timed counter stored under the key itself.
                GameState.getInstance().addTimedCounter(key,quantity);
        }
    }

    // Setters
    public void setCost(int value) { cost = value; }
    public void setKey(String value) { key = value; }
    public void setTier(int value) { tier = value; }
    public void setBonus(int value) { bonus = value; }
    public void setLimit(int value) { limit = value; }
    public void setQuantity(int value) { quantity = value; }
    public void setRate(double value) { rate = value; }
}
