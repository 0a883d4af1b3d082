/*
 * Groups shop items under a key. Its title comes from the string resource shop_tab_<key>, and
 * common_unk is used when that name does not exist.
 */
package com.alvenor.hexchest.shop;

import android.content.Context;

import com.alvenor.hexchest.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopTab implements Serializable {

    private String key;
    /**
     * Starts as an empty list. getItems returns this same list, so changes a caller makes to it
     * change the tab.
     */
    private ArrayList<ShopItem> items = new ArrayList<>();

    public void addItem(ShopItem item) {
        items.add(item);
    }

    // Getters
    public ArrayList<ShopItem> getItems() { return items; }
    /**
     * Key chest reads shop_tab_chest; unlike ShopItem, there is no null-context check before the
     * lookup.
     */
    public String getTitle(Context context) { return context.getString(context.getResources().getIdentifier("shop_tab_"+key,"string",context.getPackageName()) == 0 ? R.string.common_unk : context.getResources().getIdentifier("shop_tab_"+key,"string",context.getPackageName())); }

    // Setters
    public void setKey(String value) { key = value; }
}
