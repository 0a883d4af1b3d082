/*
 * Supplies a spinner with a fixed set of five choices: a localized no-bonus entry and four item
 * ids. The collapsed view and the drop-down rows bind the same way, showing an icon, a display
 * name and the count that the GameState singleton reports for the item. Drawable and string
 * resources are found at runtime from the item id, so each id relies on matching ic_item_ and
 * shop_item_ resource names.
 */
package com.alvenor.hexchest.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenor.hexchest.R;
import com.alvenor.hexchest.data.GameState;

public class ChestOpenAdapter extends ArrayAdapter<String> {

    private int layoutResource;
    private Context context;

    public ChestOpenAdapter(Context context, int layoutResource) {
        super(context, layoutResource);
        this.layoutResource = layoutResource;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed at five, matching positions 0 to 4 in getItem; the ArrayAdapter's own
        // list is never filled.
        return 5;
    }

    @Override
    public String getItem(int position) {
        switch (position) {
            // Default shares case 0, so any position outside 0 to 4 returns the no-bonus text
            // instead of failing.
            default:
            case 0:
                return context.getString(R.string.open_chest_no_bonus);
            case 1:
                return "loot_open_unique";
            case 2:
                return "loot_open_epic";
            case 3:
                return "loot_open_legendary";
            case 4:
                return "loot_open_ward";
        }
    }

    /**
     * Gets the name of the shopItem.
     *
     * @param shopId Id of the shop item
     * @return Name of the shop item specified by the provided id
     */
    public String getShopItemName(String shopId) {
        // The no-bonus entry is already localized text, so it is returned as it is rather than
        // looked up.
        if (shopId.equals(getContext().getString(R.string.open_chest_no_bonus)))
            return shopId;

        // The string name is built from the id, so "loot_open_epic" becomes
        // "shop_item_loot_open_epic"; getIdentifier returns 0 when no such string exists, and
        // getString(0) then throws Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(
                "shop_item_" + shopId,
                "string",
                context.getPackageName());

        return context.getString(resId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            // Inflate the layout for each list row
            convertView = View.inflate(context, layoutResource, null);

            //Create a view holder
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final String item = getItem(position);
        // The no-bonus row shows the chest drawable and hides the amount with INVISIBLE, which
        // keeps the amount's layout space.
        if (item.equals(getContext().getString(R.string.open_chest_no_bonus))) {
            holder.icon.setImageResource(R.drawable.tap_chest);
            holder.amount.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.amount.setVisibility(View.VISIBLE);
            // The icon id comes from the item name, so "loot_open_ward" resolves
            // "ic_item_loot_open_ward"; getIdentifier returns 0 if that drawable is absent.
            holder.icon.setImageResource(context.getResources().getIdentifier(
                    "ic_item_" + item,
                    "drawable",
                    context.getPackageName()));
            // The amount is read from GameState on each bind and formatted with common_amount.
            holder.amount.setText(context.getString(R.string.common_amount, GameState.getInstance().getItemCount(item)));
        }
        holder.name.setText(getShopItemName(item));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Unlike the drop-down, the collapsed view always inflates
        // element_spinner_chest_open_upgrade and ignores layoutResource.
        if (convertView == null) {
            // Inflate the layout for each list row
            convertView = View.inflate(context, R.layout.element_spinner_chest_open_upgrade, null);

            //Create a view holder
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final String item = getItem(position);
        if (item.equals(context.getString(R.string.open_chest_no_bonus))) {
            holder.icon.setImageResource(R.drawable.tap_chest);
            holder.amount.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.amount.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(context.getResources().getIdentifier(
                    "ic_item_" + item,
                    "drawable",
                    context.getPackageName()));
            holder.amount.setText(context.getString(R.string.common_amount, GameState.getInstance().getItemCount(item)));
        }
        holder.name.setText(getShopItemName(item));

        return convertView;
    }

    /**
     * Holds the three child views, looked up once per inflated row; getView and getDropDownView
     * both use it.
     */
    private class ItemViewHolder {
        ImageView icon;
        TextView name;
        TextView amount;

        ItemViewHolder(View parent) {
            icon = (ImageView) parent.findViewById(R.id.element_chest_open_upgrade_icon);
            name = (TextView) parent.findViewById(R.id.element_chest_open_upgrade_name);
            amount = (TextView) parent.findViewById(R.id.element_chest_open_upgrade_amount);
        }
    }
}
