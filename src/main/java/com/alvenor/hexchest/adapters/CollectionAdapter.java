/*
 * Shows a sortable, searchable grid of collection entries and opens a detail dialog for each one.
 * The list holds one of four kinds (Label, Reward, Badge or IconInfo), and the type of its first
 * element decides the sort order, the filter field and how cells are drawn. Each cell's image name
 * is built from the entry's key, index or id. Each cell's border carries its entry as a view tag
 * and sends taps to onClick. onClick builds a dialog whose buttons open the wallpaper preview,
 * start other apps by explicit component (falling back to a store page), list matching skins or
 * write the chosen icon into GameState. filter fills a second list, and getItem and getItemCount
 * read that list in place of the full one while it has entries.
 */
package com.alvenor.hexchest.adapters;

import static com.canhub.cropper.GameHelper.vibrate;
import static com.canhub.cropper.GameHelper.drawableByName;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.WallpaperPreviewActivity;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.item.Badge;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data.item.Label;
import com.alvenor.hexchest.data.item.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The adapter is also the single click listener for every cell border, so onClick learns which
 * entry was tapped only from the tag that onBindViewHolder puts on the border.
 */
public class CollectionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used to inflate layouts, look up drawables and strings, build dialogs and start activities,
     * so it must be able to host dialogs.
     */
    private Context context;
    /**
     * The caller's list, kept by reference and sorted in place by the constructor. Every element
     * is cast to the type of the first one, so the list must hold a single kind.
     */
    private ArrayList items;
    /**
     * Holds the matches of the last filter call and is empty when none matched.
     */
    private ArrayList filteredItems;

    /**
     * Sorts the caller's list in place, so the caller sees the new order too. An empty list, or a
     * first element of none of the four kinds, is left unsorted.
     */
    CollectionAdapter(Context context, ArrayList items) {

        this.context = context;
        this.items = items;
        // Must be created before the getItem(0) checks below, because getItem reads filteredItems
        // first.
        this.filteredItems = new ArrayList();
        if (items.size() > 0 && (getItem(0) instanceof Label)) {
            // Labels sort by key alone, ignoring case.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return ((Label) a).getKey().compareToIgnoreCase(((Label) b).getKey());
                }
            });
        } else if (items.size() > 0 && (getItem(0) instanceof Reward)) {
            // Rewards sort by key plus the index padded to two digits, so within one key index 2
            // comes before 10. For example, key "Abc" with index 3 gives "Abc03" and with index 12
            // gives "Abc12", and "Abc03" sorts first.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return (((Reward) a).getKey() + String.format(Locale.ENGLISH, "%02d", ((Reward) a).getIndex())).
                            compareToIgnoreCase(((Reward) b).getKey() + String.format(Locale.ENGLISH, "%02d", ((Reward) b).getIndex()));
                }
            });
        } else if (items.size() > 0 && (getItem(0) instanceof Badge)) {
            // Badges sort by ascending id.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return (((Badge) a).getId() - ((Badge) b).getId());
                }
            });
        } else if (items.size() > 0 && (getItem(0) instanceof IconInfo)) {
            // Icons sort by ascending index.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return (((IconInfo) a).getIndex() - ((IconInfo) b).getIndex());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {

        Drawable drawable;
        CollectionViewHolder holder = (CollectionViewHolder) vh;
        if(getItem(position) instanceof Label) {
            Label item = ((Label) getItem(position));
            // A label always shows skin 0. For example, key "Abc" looks up the drawable "abc_0".
            // When the lookup returns null, the icon view is left as it is.
            drawable = drawableByName(
                    context,
                    item.getKey().toLowerCase(Locale.ENGLISH) + "_" + 0
            );
            if(drawable != null)
                holder.icon.setImageDrawable(drawable);
        }
        else if(getItem(position) instanceof Reward) {
            Reward reward = ((Reward) getItem(position));
            // The index is not padded here. For example, key "Abc" with index 7 looks up "abc_7",
            // and a null result falls back to the chest icon.
            drawable = drawableByName(
                    context,
                    reward.getKey().toLowerCase(Locale.ENGLISH) + "_" + reward.getIndex()
            );
            if(drawable != null)
                holder.icon.setImageDrawable(drawable);
            else
                holder.icon.setImageResource(R.drawable.ic_chest);
            // Rarity 0 hides both the legacy badge and the rarity border. Any other rarity starts
            // from the legendary border, with the badge hidden.
            if(reward.getRarity() != 0) {                                                    //Rarity 0 = Common
                holder.legacyBadge.setVisibility(View.GONE);
                holder.rarityBorder.setVisibility(View.VISIBLE);
                int border = R.drawable.ic_border_collection_rarity_legendary;
                switch (reward.getRarity()) {
                    case 1:                                                             //Legacy
                        // Legacy shows the legacy badge in place of the border. The epic image is
                        // still set on the border view, but that view stays hidden.
                        holder.legacyBadge.setVisibility(View.VISIBLE);
                        holder.rarityBorder.setVisibility(View.GONE);
                        border = R.drawable.ic_border_collection_rarity_epic;
                        break;
                    case 3:                                                             //Legendary
                        break;
                    case 4:                                                             //Mythic
                        border = R.drawable.ic_border_collection_rarity_mythic;
                        break;
                    case 5:                                                             //Ultimate
                        border = R.drawable.ic_border_collection_rarity_ultimate;
                        break;
                    case 6:                                                             //Legacy Epic
                        // Legacy Epic shows the badge and the epic border together.
                        holder.legacyBadge.setVisibility(View.VISIBLE);
                        border = R.drawable.ic_border_collection_rarity_epic;
                        break;
                    case 7:                                                             //Legacy Legendary
                        // Legacy Legendary keeps the legendary border from the start and adds the
                        // badge.
                        holder.legacyBadge.setVisibility(View.VISIBLE);
                        break;
                    case 2:                                                             //Epic
                    // Epic and any other nonzero rarity not listed above fall through to the epic
                    // border.
                    default:
                        border = R.drawable.ic_border_collection_rarity_epic;
                        break;
                }
                // Runs for every nonzero rarity, including the Legacy case, where the border view
                // was hidden above.
                holder.rarityBorder.setImageResource(border);
            } else {
                holder.legacyBadge.setVisibility(View.GONE);
                holder.rarityBorder.setVisibility(View.GONE);
            }
        }
        else if(getItem(position) instanceof Badge) {
            Badge badge = ((Badge) getItem(position));
            // Badge images are found by id. For example, id 12 looks up "ward_12".
            drawable = drawableByName(
                    context, "ward_" + badge.getId()
            );
            if(drawable != null)
                holder.icon.setImageDrawable(drawable);
        }
        else if(getItem(position) instanceof IconInfo) {
            IconInfo info = ((IconInfo) getItem(position));
            // Icon images are found by index. For example, index 5 looks up "icon_5".
            drawable = drawableByName(
                    context, "icon_" + info.getIndex()
            );
            if(drawable != null)
                holder.icon.setImageDrawable(drawable);
        }
        // The tag is what onClick reads back to find the entry. It is set on every bind, so a
        // recycled holder always carries its current entry.
        holder.border.setTag(getItem(position));
        holder.border.setOnClickListener(this);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

         // Inflated without a parent view, so the cell is not attached here. RecyclerView attaches
         // it later.
         View view = LayoutInflater.from(context).inflate(R.layout.element_collection, null);
         return new CollectionViewHolder(view);
    }

    /**
     * Caches the four image views of one cell so that binding does not search the layout again.
     */
    class CollectionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView border;
        ImageView rarityBorder;
        ImageView legacyBadge;

        CollectionViewHolder(View itemView) {

            super(itemView);
            icon = itemView.findViewById(R.id.element_collection_icon);
            border = itemView.findViewById(R.id.element_collection_border);
            rarityBorder = itemView.findViewById(R.id.element_collection_border_rarity);
            legacyBadge = itemView.findViewById(R.id.element_collection_legacy);
        }
    }

    // The filtered list is shown instead of the full one while it has entries
    private Object getItem(int position) {

        if(filteredItems.isEmpty())
            return items.get(position);
        else
            return filteredItems.get(position);
    }

    @Override
    public int getItemCount() {

        // Must choose the same list as getItem, or positions would go past the end of the list
        // actually read.
        if(filteredItems.isEmpty())
            return items.size();
        else
            return filteredItems.size();
    }

    @Override
    public void onClick(final View anchor) {

        @SuppressLint("InflateParams") View layout = View.inflate(this.context, R.layout.dialog_collection_info, null);
        final AlertDialog dialog;

        ImageView close = layout.findViewById(R.id.dialog_collection_info_close);
        ImageView icon = layout.findViewById(R.id.dialog_collection_info_icon);
        ImageView rarityIcon = layout.findViewById(R.id.dialog_collection_info_rarity_icon);
        TextView name = layout.findViewById(R.id.dialog_collection_info_name);
        TextView rarity = layout.findViewById(R.id.dialog_collection_info_rarity_text);
        TextView wallpaper = layout.findViewById(R.id.dialog_collection_info_extra_wallpaper);
        final TextView liveWallpaper = layout.findViewById(R.id.dialog_collection_info_extra_livewallpaper);
        final TextView sounds = layout.findViewById(R.id.dialog_collection_info_extra_sounds);
        View skins = layout.findViewById(R.id.dialog_collection_info_skins);
        TextView skinsText = layout.findViewById(R.id.dialog_collection_info_skins_text);
        TextView details = layout.findViewById(R.id.dialog_collection_info_details);
        final TextView selectIcon = layout.findViewById(R.id.dialog_collection_info_icon_select);
        View sectionHeader = layout.findViewById(R.id.dialog_collection_info_divider_icon);

        // Stays null for a tag of any other type, and in that case the dialog icon keeps its
        // layout default.
        Drawable drawable = null;
        if(anchor.getTag() instanceof Label) {
            drawable = drawableByName(
                    context,
                    ((Label) anchor.getTag()).getKey().toLowerCase(Locale.ENGLISH) + "_" + 0
            );
            name.setText(((Label) anchor.getTag()).getSubtitle());
            rarityIcon.setImageResource(R.drawable.ic_profile_score_champions);
            details.setVisibility(View.GONE);
            rarity.setText(R.string.open_chest_loot_champion);
            skins.setVisibility(View.VISIBLE);
            // Compares the owned skins with every reward in GameApplication.skins whose key
            // matches this label's key, ignoring case.
            int ownedSkins = GameState.getInstance().countSkins(((Label) anchor.getTag()).getKey());
            int totalSkins = 0;
            String key = ((Label) anchor.getTag()).getKey();
            for(Reward reward : GameApplication.skins) {
                if(reward.getKey().equalsIgnoreCase(key))
                    ++totalSkins;
            }
            // For example, if GameState reports 2 owned skins and 5 rewards in
            // GameApplication.skins share the label's key, the format string receives 2 and 5.
            skinsText.setText(context.getString(R.string.collection_info_champion_skins, ownedSkins, totalSkins));
            // Opens a list of the matching rewards, gathered again from GameApplication.skins at
            // the moment of the tap.
            skins.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This local list named skins hides the outer skins view inside this listener.
                    ArrayList<Reward> skins = new ArrayList<>();
                    for(Reward reward : GameApplication.skins) {
                        if(reward.getKey().equalsIgnoreCase(((Label) anchor.getTag()).getKey()))
                            skins.add(reward);
                    }
                    ListView list = new ListView(context);
                    list.setDivider(null);
                    // setPadding takes pixels, so this padding does not scale with screen density.
                    list.setPadding(12, 0, 12, 0);
                    list.setAdapter(new ChampionSkinAdapter(context, R.layout.element_collection_champion_skin, skins));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(((Label) anchor.getTag()).getSubtitle());
                    builder.setView(list);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            });
        } else if(anchor.getTag() instanceof Reward) {
            drawable = drawableByName(
                    context,
                    ((Reward) anchor.getTag()).getKey().toLowerCase(Locale.ENGLISH) + "_" +
                    ((Reward) anchor.getTag()).getIndex()
            );
            name.setText(((Reward) anchor.getTag()).getSubtitle());
            skins.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
            String rarityText = "";
            int rarityIconRsc = R.drawable.ic_rarity_legendary;
            // Each rarity picks its own text and icon. The legendary icon set just above is kept
            // by cases 3 and 7.
            switch(((Reward) anchor.getTag()).getRarity()) {
                // Covers rarity 0 and any value not listed. The text set on this line is replaced
                // by the formatted text after the switch.
                default:
                    rarityText = context.getString(R.string.collection_rarity_common);
                    rarityIconRsc = R.drawable.ic_profile_score_skins;
                    rarity.setText(rarityText);
                    break;
                case 1:                                                             //Legacy
                    rarityText = context.getString(R.string.collection_rarity_legacy);
                    rarityIconRsc = R.drawable.ic_rarity_legacy;
                    break;
                case 3:                                                             //Legendary
                    rarityText = context.getString(R.string.collection_rarity_legendary);
                    break;
                case 2:                                                             //Epic
                    rarityText = context.getString(R.string.collection_rarity_epic);
                    rarityIconRsc = R.drawable.ic_rarity_epic;
                    break;
                case 6:                                                             //Legacy Epic
                    // Combined rarities join two strings with a space, for example the epic
                    // string, then a space, then the legacy string.
                    rarityText = context.getString(R.string.collection_rarity_epic) + " " + context.getString(R.string.collection_rarity_legacy);
                    rarityIconRsc = R.drawable.ic_rarity_epic;
                    break;
                case 4:
                    rarityText = context.getString(R.string.collection_rarity_mythic);
                    rarityIconRsc = R.drawable.ic_rarity_mythic;
                    break;
                case 5:
                    rarityText = context.getString(R.string.collection_rarity_ultimate);
                    rarityIconRsc = R.drawable.ic_rarity_ultimate;
                    break;
                case 7:
                    rarityText = context.getString(R.string.collection_rarity_legendary) + " " + context.getString(R.string.collection_rarity_legacy);
                    break;
            }
            rarityIcon.setImageResource(rarityIconRsc);
            // Every reward's rarity text is wrapped in the collection_rarity_skin format string.
            rarity.setText(context.getString(R.string.collection_rarity_skin, rarityText));
        } else if(anchor.getTag() instanceof Badge) {
            drawable = drawableByName(
                    context, "ward_" + ((Badge) anchor.getTag()).getId()
            );
            name.setText(((Badge) anchor.getTag()).getLabel());
            rarityIcon.setImageResource(R.drawable.ic_profile_score_wards);
            rarity.setText(R.string.open_chest_loot_ward);
            skins.setVisibility(View.GONE);
            // The details line appears only when the badge has a non-empty description.
            if(!((Badge) anchor.getTag()).getDescription().isEmpty()) {
                details.setVisibility(View.VISIBLE);
                details.setText(((Badge) anchor.getTag()).getDescription());
            } else
                details.setVisibility(View.GONE);
        } else if(anchor.getTag() instanceof IconInfo) {
            drawable = drawableByName(
                    context, "icon_" + ((IconInfo) anchor.getTag()).getIndex()
            );
            name.setText(((IconInfo) anchor.getTag()).getLabel());
            rarityIcon.setImageResource(R.drawable.ic_profile_score_icons);
            rarity.setText(R.string.open_chest_loot_icon);
            skins.setVisibility(View.GONE);
            // describe is called once for the check and again for the text, so it must return the
            // same value both times.
            if(!((IconInfo) anchor.getTag()).describe(context).isEmpty()) {
                details.setVisibility(View.VISIBLE);
                details.setText(((IconInfo) anchor.getTag()).describe(context));
            } else
                details.setVisibility(View.GONE);
            // Only icons get the select button, so the selectIcon listener below can only be
            // reached with an IconInfo tag.
            selectIcon.setVisibility(View.VISIBLE);
        }
        if(drawable != null)
            icon.setImageDrawable(drawable);

        // Labels and rewards keep the wallpaper button. They lose the live-wallpaper and sound
        // buttons when they have no title or no hint, which are the values those buttons pass on.
        if(anchor.getTag() instanceof Label) {
            if(!((Label) anchor.getTag()).hasTitle())
                liveWallpaper.setVisibility(View.GONE);
            if(!((Label) anchor.getTag()).hasHint())
                sounds.setVisibility(View.GONE);
        } else if(anchor.getTag() instanceof Reward) {
            if(!((Reward) anchor.getTag()).hasTitle())
                liveWallpaper.setVisibility(View.GONE);
            if(!((Reward) anchor.getTag()).hasHint())
                sounds.setVisibility(View.GONE);
        } else if(anchor.getTag() instanceof Badge) {
            // Badges and icons hide all three extra buttons, so the listeners below that cast to
            // Label or Reward only run for those two types.
            wallpaper.setVisibility(View.GONE);
            liveWallpaper.setVisibility(View.GONE);
            sounds.setVisibility(View.GONE);
        } else if(anchor.getTag() instanceof IconInfo) {
            wallpaper.setVisibility(View.GONE);
            liveWallpaper.setVisibility(View.GONE);
            sounds.setVisibility(View.GONE);
            // Only icons show this divider, which sits above the select button.
            sectionHeader.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(layout);
        // The dialog is created before the listeners so that the close and select handlers can
        // dismiss it.
        dialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        wallpaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Only labels and rewards reach this listener, because badges and icons hide the
                // wallpaper button, so the else branch may cast to Reward.
                Intent intent = new Intent(context, WallpaperPreviewActivity.class);
                if(anchor.getTag() instanceof Label) {
                    // A label always uses skin number 0. For example, key "Abc" gives the file
                    // Abc_0.jpg and the name "Abc_0". The system property hexchest.wallpaper_host
                    // points both patterns at another server.
                    intent.putExtra("com.alvenor.hexchest.wallpaper_url",
                            String.format(
                                    Locale.ENGLISH,
                                    System.getProperty("hexchest.wallpaper_host", "https://ddragon.leagueoflegends.com") + "/cdn/img/champion/splash/%1$s_%2$d.jpg",
                                    ((Label) anchor.getTag()).getKey(),
                                    0
                            )
                    );
                    intent.putExtra("com.alvenor.hexchest.wallpaper_name", ((Label) anchor.getTag()).getKey() + "_0");
                } else {
                    // For example, a reward with key "Abc" and index 7 fills the pattern with
                    // Abc_7.jpg, and its wallpaper name becomes "Abc_7".
                    intent.putExtra("com.alvenor.hexchest.wallpaper_url",
                            String.format(
                                    Locale.ENGLISH,
                                    System.getProperty("hexchest.wallpaper_host", "https://ddragon.leagueoflegends.com") + "/cdn/img/champion/splash/%1$s_%2$d.jpg",
                                    ((Reward) anchor.getTag()).getKey(),
                                    ((Reward) anchor.getTag()).getIndex()
                            )
                    );
                    intent.putExtra("com.alvenor.hexchest.wallpaper_name", ((Reward) anchor.getTag()).getKey() + "_" + ((Reward) anchor.getTag()).getIndex());
                }
                // The preview activity gets both extras, the image address and the name built from
                // key and index.
                context.startActivity(intent);
            }
        });
        liveWallpaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Targets one activity in another package by explicit component. If that package
                // is missing, startActivity throws and the catch below runs.
                ComponentName llw = new ComponentName("com.alvenor.lollivewallpapers", "com.alvenor.livewallpaper.screen.common.MainActivity");
                try {
                    Intent openLiveWallpapers = new Intent();
                    // Sends the entry's title. The button is hidden when there is no title, and it
                    // is only visible for labels and rewards, so the Reward cast is reached only
                    // with a Reward tag.
                    openLiveWallpapers.putExtra("DISPLAY_THEME", anchor.getTag() instanceof Label ? ((Label) anchor.getTag()).getTitle() : ((Reward) anchor.getTag()).getTitle());
                    openLiveWallpapers.setComponent(llw);
                    context.startActivity(openLiveWallpapers);
                } catch(Exception e) {
                    // Any failure to start the other app leads to this dialog, which offers that
                    // app's store page.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.collection_info_llw_notinstalled_title);
                    builder.setMessage(R.string.collection_info_llw_notinstalled_desc);
                    builder.setPositiveButton(R.string.collection_info_notinstalled_go, new DialogInterface.OnClickListener()    {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // Opens the store entry for the component's package. If no app
                                // handles market links, the exception is swallowed and nothing
                                // happens.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + llw.getPackageName())));
                            } catch (ActivityNotFoundException anfe) { }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            }
        });
        sounds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Follows the same pattern as the live-wallpaper button, with a different package,
                // the entry's hint as the extra and a store fallback on failure.
                ComponentName vol = new ComponentName("com.alvenor.voicesoflol", "com.alvenor.voicesoflol.ChampionActivity");
                try {
                    Intent openVol = new Intent();
                    openVol.putExtra("com.alvenor.voicesoflol.champion_codename", anchor.getTag() instanceof Label ? ((Label) anchor.getTag()).getHint() : ((Reward) anchor.getTag()).getHint());
                    // Passed as true every time, together with the hint.
                    openVol.putExtra("com.alvenor.voicesoflol.ignore_anim", true);
                    openVol.setComponent(vol);
                    context.startActivity(openVol);
                } catch(Exception eVol) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.collection_info_vol_notinstalled_title);
                    builder.setMessage(R.string.collection_info_vol_notinstalled_desc);
                    builder.setPositiveButton(R.string.collection_info_notinstalled_go, new DialogInterface.OnClickListener()    {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + vol.getPackageName())));
                            } catch (ActivityNotFoundException anfe) { }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            }
        });
        selectIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The cast is safe because this button is only made visible for IconInfo tags.
                int index = ((IconInfo) anchor.getTag()).getIndex();
                // Stores the chosen icon's index through GameState.setLevel, then closes the
                // dialog, plays a sound and vibrates with 75L.
                GameState.getInstance().setLevel(index);
                dialog.dismiss();
                new SoundPlayer().play(context, R.raw.sfx_shop_buy);
                vibrate(context, 75L);
            }
        });
        // The dialog is shown only after every section and listener has been set up.
        dialog.show();
    }

    /**
     * Keeps the entries whose displayed text contains the search text, ignoring case with English
     * rules. Rewards must also pass the rarity flags. Returns true when nothing matched, and in
     * that case getItem and getItemCount fall back to the full list.
     */
    public boolean filter(String text, boolean[] rarity) {

        // Cleared first, so a call that matches nothing leaves no results from an earlier search.
        filteredItems.clear();
        if (items.size() > 0 && (items.get(0) instanceof Label)) {
            for(int i = 0; i < items.size(); ++i) {
                // Labels are searched by subtitle, which is the same text the dialog shows as the
                // name.
                if(((Label) items.get(i)).getSubtitle().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH)))
                    filteredItems.add(items.get(i));
            }
        } else if (items.size() > 0 && (items.get(0) instanceof Reward)) {
            for(int i = 0; i < items.size(); ++i) {
                // The reward's rarity is used as an index into the rarity array. The array must
                // have an entry for every rarity a reward can hold, or this line throws.
                if(((Reward) items.get(i)).getSubtitle().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH)) &&
                        rarity[((Reward) items.get(i)).getRarity()])
                    filteredItems.add(items.get(i));
            }
        } else if (items.size() > 0 && (items.get(0) instanceof Badge)) {
            for(int i = 0; i < items.size(); ++i) {
                if(((Badge) items.get(i)).getLabel().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH)))
                    filteredItems.add(items.get(i));
            }
        } else if (items.size() > 0 && (items.get(0) instanceof IconInfo)) {
            for(int i = 0; i < items.size(); ++i) {
                if(((IconInfo) items.get(i)).getLabel().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH)))
                    filteredItems.add(items.get(i));
            }
        }

        // An empty list never refreshes, because it has nothing to show either way.
        if(items.size() > 0)
            notifyDataSetChanged();
        // The caller can use this result to tell the user that no entry matched.
        return filteredItems.isEmpty();
    }
}
