/*
 * Binds a list of Reward skins to rows that show each skin's subtitle, an icon picked from its key
 * and index, a rarity badge and label, and whether GameState holds it. A row's child views are
 * looked up once, when the row is inflated, and cached in a ViewHolder stored as the view's tag.
 * Every call to getView rebinds the row for its position. Each row is left disabled with no click
 * listener, so the list only displays data.
 */
package com.alvenor.hexchest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.item.Reward;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The superclass gets no backing data; getCount and getItem are overridden to read the skins list
 * instead, so that list is the adapter's only data source.
 */
public class ChampionSkinAdapter extends ArrayAdapter {

    private ArrayList<Reward> skins;
    private Context context;
    private int layoutResource;

    public ChampionSkinAdapter(Context context, int layoutResource, ArrayList<Reward> skins) {
        super(context, layoutResource);
        // Keeps the application context rather than the one passed in; it is used for inflation,
        // strings, colors and drawables.
        this.context = context.getApplicationContext();
        this.layoutResource = layoutResource;
        this.skins = skins;
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public Object getItem(int position) {
        return skins.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        //check to see if the reused view is null or not, if is not null then reuse it
        if (convertView == null) {
            // The parent is passed so layout params apply, but the view is not attached, since the
            // list attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(layoutResource, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.dialog_champion_skins_name);
            holder.rarityText = (TextView) convertView.findViewById(R.id.dialog_champion_skins_rarity_text);
            holder.owned = (TextView) convertView.findViewById(R.id.dialog_champion_skins_owned);
            holder.commonText = (TextView) convertView.findViewById(R.id.dialog_champion_skins_common_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.dialog_champion_skins_icon);
            holder.iconBorder = (ImageView) convertView.findViewById(R.id.dialog_champion_skins_icon_border);
            holder.rarityIcon = (ImageView) convertView.findViewById(R.id.dialog_champion_skins_rarity_icon);

            // hold reference to the view
            convertView.setTag(holder);
        } else {
            //Get the holder back
            holder = (ViewHolder) convertView.getTag();
        }

        final Reward champ = skins.get(position);

        holder.name.setText(champ.getSubtitle());
        // The drawable name is the key lowercased with the English locale, so the result does not
        // depend on the device language, then joined to the index: key "Abc" with index 2 looks up
        // "abc_2".
        holder.icon.setImageDrawable(GameHelper.drawableByName(context, champ.getKey().toLowerCase(Locale.ENGLISH) + "_" + champ.getIndex()));

        // Both views are reset to visible on every bind because a recycled row may have had them
        // hidden by the default branch below.
        holder.rarityIcon.setVisibility(View.VISIBLE);
        holder.rarityText.setVisibility(View.VISIBLE);
        String txt;
        int rarity = champ.getRarity();
        // The legendary icon is the fallback; cases 3 and 7 keep it because they never assign
        // drawable.
        int drawable = R.drawable.ic_rarity_legendary;
        switch (rarity) {
            case 1: //Legacy
                txt = context.getString(R.string.collection_rarity_legacy);
                drawable = R.drawable.ic_rarity_legacy;
                holder.commonText.setVisibility(View.GONE);
                break;
            case 2: //Epic
                txt = context.getString(R.string.collection_rarity_epic);
                drawable = R.drawable.ic_rarity_epic;
                holder.commonText.setVisibility(View.GONE);
                break;
            case 3: //Legendary
                txt = context.getString(R.string.collection_rarity_legendary);
                holder.commonText.setVisibility(View.GONE);
                break;
            case 4: //Mythic
                txt = context.getString(R.string.collection_rarity_mythic);
                drawable = R.drawable.ic_rarity_mythic;
                holder.commonText.setVisibility(View.GONE);
                break;
            case 5: //Ultimate
                txt = context.getString(R.string.collection_rarity_ultimate);
                drawable = R.drawable.ic_rarity_ultimate;
                holder.commonText.setVisibility(View.GONE);
                break;
            case 6: //Epic + Legacy
                txt = context.getString(R.string.collection_rarity_epic) + " " + context.getString(R.string.collection_rarity_legacy);
                drawable = R.drawable.ic_rarity_epic;
                holder.commonText.setVisibility(View.GONE);
                break;
            case 7: //Legendary + Legacy
                txt = context.getString(R.string.collection_rarity_legendary) + " " + context.getString(R.string.collection_rarity_legacy);
                holder.commonText.setVisibility(View.GONE);
                break;
            // Any rarity outside 1 to 7, including 0 or negative, is shown as common. The rarity
            // icon and text are hidden, and only commonText shows.
            default: // Common
                holder.rarityIcon.setVisibility(View.GONE);
                holder.rarityText.setVisibility(View.GONE);
                holder.commonText.setVisibility(View.VISIBLE);
                txt = context.getString(R.string.collection_rarity_skin, context.getString(R.string.collection_rarity_common));
                holder.commonText.setText(txt);
                drawable = R.drawable.ic_rarity_epic;
                break;
        }
        holder.rarityIcon.setImageResource(drawable);
        // Every branch's label is wrapped in the collection_rarity_skin format here; for rarity 6
        // the inner text is the epic and legacy strings joined by a space.
        txt = context.getString(R.string.collection_rarity_skin, txt);
        holder.rarityText.setText(txt);

        // Ownership is read from the GameState singleton at bind time, so the row reflects the
        // state when it is drawn.
        if (GameState.getInstance().hasEntry(champ)) {
            // owned
            holder.owned.setText(R.string.collection_info_champion_skins_owned);
            holder.owned.setTextColor(ContextCompat.getColor(context, R.color.hextech_completed));
            // Both alphas are set in each branch, so a recycled row never keeps the dimming of a
            // previous position.
            holder.icon.setAlpha(1f);
            holder.iconBorder.setAlpha(1f);
        } else {
            // not owned
            holder.owned.setText(R.string.collection_info_champion_skins_notowned);
            holder.owned.setTextColor(ContextCompat.getColor(context, R.color.hextech_error));
            // dimmed
            holder.icon.setAlpha(0.2f);
            holder.iconBorder.setAlpha(0.7f);
        }

        // Reset on every bind, which makes each row non-interactive even when it is recycled.
        convertView.setActivated(false);
        convertView.setEnabled(false);
        convertView.setOnClickListener(null);
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView name;
        TextView rarityText;
        TextView owned;
        TextView commonText;
        ImageView icon;
        ImageView iconBorder;
        ImageView rarityIcon;
    }
}
