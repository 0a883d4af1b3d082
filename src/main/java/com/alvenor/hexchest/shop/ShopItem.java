/*
 * Describes one shop entry: price fields, a currency code, bonus, limit, rate and a key. The key
 * drives both its display text, by building Android string resource names, and its effect, since
 * grant routes the bought quantity into the GameState singleton according to the key.
 */
package com.alvenor.hexchest.shop;

import android.content.Context;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.R;

import java.io.Serializable;

public class ShopItem implements Serializable {

    private int maxPrice;
    private int currency;
    private int bonus;
    private int limit;
    private int basePrice;
    private double rate;
    private String key;

    // Getters
    public int getCurrency() { return currency; }
    /**
     * A null context yields an empty string instead of a lookup.
     */
    public String describe(Context context) {
        if (context == null) {
            return "";
        }
        // Looks up shop_item_<key>_desc, so key chest reads shop_item_chest_desc; getIdentifier
        // returns 0 for a missing name, and common_unk is shown instead. When the name exists, the
        // lookup runs twice.
        return context.getString(context.getResources().getIdentifier("shop_item_"+key+"_desc","string",context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier("shop_item_"+key+"_desc","string",context.getPackageName()));
    }
    public String getKey() { return key; }
    public int getMaxPrice() { return maxPrice; }
    public int getBonus() { return bonus; }
    public int getLimit() { return limit; }
    public String getTitle(Context context) {
        if (context == null) {
            return "";
        }
        // The same lookup without the _desc suffix, so key chest reads shop_item_chest.
        return context.getString(context.getResources().getIdentifier("shop_item_"+key,"string",context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier("shop_item_"+key,"string",context.getPackageName()));
    }
    public int getBasePrice() { return basePrice; }
    public double getRate() { return rate; }

    public void grant(int quantity) {
        // A switch on a String throws NullPointerException if key was never set.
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
            // This case ignores quantity and sets the player name to an empty string.
            case "other_name_reset":
                GameState.getInstance().setPlayerName("");
                break;
            // Any key not listed above is passed, with the quantity, to addTimedCounter under the
            // key itself.
            default:
                GameState.getInstance().addTimedCounter(key,quantity);
        }
    }

    // Setters
    public void setCurrency(int value) { currency = value; }
    public void setKey(String value) { key = value; }
    public void setMaxPrice(int value) { maxPrice = value; }
    public void setBonus(int value) { bonus = value; }
    public void setLimit(int value) { limit = value; }
    public void setBasePrice(int value) { basePrice = value; }
    public void setRate(double value) { rate = value; }
}
