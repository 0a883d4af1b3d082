/*
 * Holds a loot material's type code and amount and maps the code to a localized name; both ints
 * start at 0.
 */
package com.alvenor.hexchest.data.item;

import android.content.Context;

import com.alvenor.hexchest.R;

public class LootItem {

    private int count;
    private int type;

    /**
     * Clamps at zero, so count 4 minus 6 gives 0 and 6 minus 4 gives 2.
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
    public int getType() { return type; }

    /**
     * Codes 0 to 4 each map to one fixed string resource; any other code, negative ones included,
     * falls back to common_unk.
     */
    public String describe(Context context) {
        switch (type) {
            case 0:
                return context.getString(R.string.open_chest_loot_material_gemstone);
            case 1:
                return context.getString(R.string.open_chest_loot_material_fragment_chest);
            case 2:
                return context.getString(R.string.open_chest_loot_material_fragment_key);
            case 3:
                return context.getString(R.string.common_currency_essence_blue);
            case 4:
                return context.getString(R.string.common_currency_essence_orange);
            default:
                return context.getString(R.string.common_unk);
        }
    }

    // Setters
    public void addCount(int value) { count += value; }
    /**
     * Overwrites the count, unlike addCount, which adds to it.
     */
    public void setAmount(int value) { count = value; }
    public void setType(int value) { type = value; }
}
