/*
 * Drives a RecyclerView grid of collection entries whose elements come in five kinds:
 * LabelCounter, RewardCounter, BadgeCounter, IconCounter and LootItem. The binding and dialog code
 * tells these kinds apart with instanceof checks. onBindViewHolder draws a cell from the item and
 * from ownership in the GameState singleton. It also stores the item as the tag of the cell's
 * border and icon, so the click handlers can get it back. A tap opens an info dialog whose forge,
 * disenchant and upgrade buttons change GameState and GameStats and then ask the OpenActivity to
 * refresh, while a long press toggles the item in a selection that disenchantSelected turns into
 * essence in one pass. setCategory swaps the shown list for another GameState list, and the
 * selection methods at the end expect a non-empty selection of one kind.
 */
package com.alvenor.hexchest.adapters;

import static com.alvenor.hexchest.views.ToastHelper.showToast;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.OpenActivity;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.item.BadgeCounter;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data.item.Reward;
import com.alvenor.hexchest.data.item.RewardCounter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as its own click and long-click listener for each bound cell. onClick and onLongClick
 * therefore receive the tapped border or icon view and read the item from its tag, not from an
 * adapter position.
 */
public class LootAdapter extends RecyclerView.Adapter<LootAdapter.LootViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Context for inflating layouts and reading strings and drawables. It also receives the
     * callbacks that refresh currencies, tabs, the forge and overlays after a state change.
     */
    private OpenActivity activity;
    /**
     * The raw list shown by the adapter, with elements of mixed kinds dispatched by instanceof. It
     * is kept by reference, first the list given to the constructor and later whichever GameState
     * list setCategory picks.
     */
    private ArrayList items;
    /**
     * Items chosen by long press, holding the same objects as items. contains and remove test
     * membership through the elements' equals. The list survives rebinds, and it shrinks only when
     * an entry is toggled off or when disenchantSelected clears it.
     */
    private ArrayList selected;

    /**
     * Holds the views of one element_collection cell so binding does not search the hierarchy each
     * time. The views are reused between items, which is why onBindViewHolder resets their
     * visibility before drawing.
     */
    class LootViewHolder extends RecyclerView.ViewHolder {
        ImageView iconBackground;
        ImageView icon;
        ImageView border;
        ImageView rarityBorder;
        ImageView legacy;
        ImageView notOwned;
        TextView amount;

        LootViewHolder(View view) {
            super(view);
            iconBackground = view.findViewById(R.id.element_collection_icon_background);
            icon = view.findViewById(R.id.element_collection_icon);
            border = view.findViewById(R.id.element_collection_border);
            rarityBorder = view.findViewById(R.id.element_collection_border_rarity);
            legacy = view.findViewById(R.id.element_collection_legacy);
            notOwned = view.findViewById(R.id.element_collection_not_owned);
            amount = view.findViewById(R.id.element_collection_amount);
        }
    }

    /**
     * Keeps the activity and the initial list by reference. The selection starts empty.
     */
    LootAdapter(OpenActivity openActivity, ArrayList arrayList) {
        activity = openActivity;
        items = arrayList;
        selected = new ArrayList();
    }

    // Inflates one collection cell for an item of the list.
    @Override
    @NonNull
    public LootViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself. The
        // parent is still passed so the layout's root layout parameters are resolved against it.
        View view = LayoutInflater.from(activity).inflate(R.layout.element_collection,
                parent, false);

        return new LootViewHolder(view);
    }

    // Shows the item's icon, rarity border, amount and ownership state,
    // and wires the click handlers of the cell.
    @Override
    public void
    onBindViewHolder(
            @NonNull final LootViewHolder holder,
            int position)
    {
        // Selection state is applied on every bind, so a selected item that scrolls off and back
        // still shows the selected border.
        if (selected.contains(items.get(position))) {
            holder.border.setImageResource(R.drawable.selector_border_shard_selected);
        }
        else {
            holder.border.setImageResource(R.drawable.selector_border_shard);
        }
        // Shown again for a holder that last showed a material cell, which hides it.
        holder.border.setVisibility(View.VISIBLE);
        // Hidden again for a holder that last showed another kind; the branches below show them
        // where they apply.
        holder.rarityBorder.setVisibility(View.GONE);
        holder.legacy.setVisibility(View.GONE);
        holder.notOwned.setVisibility(View.GONE);
        // Each branch sets the icon and the amount badge for one kind. The checks run in this
        // order, and only the first matching branch runs for an item.
        if (items.get(position) instanceof LabelCounter) {
            LabelCounter labelCounter = (LabelCounter)items.get(position);
            Drawable drawable = GameHelper.drawableByName(activity, labelCounter.getLabel().getKey().toLowerCase(Locale.ENGLISH) + "_0");
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            }
            holder.amount.setVisibility(View.GONE);
            // The amount badge appears only for counts of two or more. A count of 0 or 1 hides it,
            // and a count of 3 shows "3".
            if (labelCounter.getCount() <= 1) {
                holder.amount.setVisibility(View.GONE);
            }
            else {
                holder.amount.setText(String.valueOf(labelCounter.getCount()));
                holder.amount.setVisibility(View.VISIBLE);
            }
        }
        else if (items.get(position) instanceof RewardCounter) {
            RewardCounter rewardCounter = (RewardCounter)items.get(position);
            // Reward drawables are named key, underscore, index, so a key "Abc" with index 2 looks
            // up "abc_2". Only this kind falls back to ic_chest when the lookup returns null.
            Drawable drawable = GameHelper.drawableByName(activity, rewardCounter.getReward().getKey().toLowerCase(Locale.ENGLISH) + "_" + rewardCounter.getReward().getIndex());
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            }
            else {
                holder.icon.setImageResource(R.drawable.ic_chest);
            }
            // Rarity 0 hides both the legacy mark and the rarity border. Any other value hides the
            // mark, shows the border and lets the switch pick its image.
            if (rewardCounter.getReward().getRarity() != 0) {
                holder.legacy.setVisibility(View.GONE);
                holder.rarityBorder.setVisibility(View.VISIBLE);
                // Cases 6 and 7 have no break, so they show the legacy mark and fall into case 2
                // or 3. Rarity 6 thus gets the epic shard border plus the mark, and rarity 7 the
                // legendary one plus the mark.
                switch (rewardCounter.getReward().getRarity()) {
                    case 6:
                        holder.legacy.setVisibility(View.VISIBLE);
                    case 2:
                        holder.rarityBorder.setImageResource(R.drawable.ic_border_shard_rarity_epic);
                        break;
                    case 7:
                        holder.legacy.setVisibility(View.VISIBLE);
                    case 3:
                        holder.rarityBorder.setImageResource(R.drawable.ic_border_shard_rarity_legendary);
                        break;
                    // Rarity 1 shows only the legacy mark. The rarity border is hidden, so the
                    // image set on it is not seen.
                    case 1:
                        holder.legacy.setVisibility(View.VISIBLE);
                        holder.rarityBorder.setVisibility(View.GONE);
                        holder.rarityBorder.setImageResource(R.drawable.ic_border_shard_rarity_epic);
                        break;
                    case 4:
                        holder.rarityBorder.setImageResource(R.drawable.ic_border_shard_rarity_mythic);
                        break;
                    case 5:
                        holder.rarityBorder.setImageResource(R.drawable.ic_border_shard_rarity_ultimate);
                        break;
                    // Any non-zero rarity not listed, such as 8 or a negative value, uses the
                    // collection epic border instead of a shard border.
                    default:
                        holder.rarityBorder.setImageResource(R.drawable.ic_border_collection_rarity_epic);
                }
            }
            else {
                // Rarity 0: the cell shows neither the legacy mark nor a rarity border.
                holder.legacy.setVisibility(View.GONE);
                holder.rarityBorder.setVisibility(View.GONE);
            }
            holder.amount.setVisibility(View.GONE);
            if (rewardCounter.getCount() <= 1) {
                holder.amount.setVisibility(View.GONE);
            }
            else {
                holder.amount.setText(String.valueOf(rewardCounter.getCount()));
                holder.amount.setVisibility(View.VISIBLE);
            }
        }
        else if (items.get(position) instanceof BadgeCounter) {
            BadgeCounter badgeCounter = (BadgeCounter)items.get(position);
            // Badge drawables are named "ward_" plus the badge id, so id 12 looks up "ward_12".
            Drawable drawable = GameHelper.drawableByName(activity, "ward_" + badgeCounter.getBadge().getId());
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            }
            holder.amount.setVisibility(View.GONE);
            if (badgeCounter.getCount() <= 1) {
                holder.amount.setVisibility(View.GONE);
            }
            else {
                holder.amount.setText(String.valueOf(badgeCounter.getCount()));
                holder.amount.setVisibility(View.VISIBLE);
            }
            // Badge cells show the icon background; material cells make it invisible in their own
            // branch.
            holder.iconBackground.setVisibility(View.VISIBLE);
        }
        else if (items.get(position) instanceof IconCounter) {
            IconCounter iconCounter = (IconCounter)items.get(position);
            // Icon drawables are named "icon_" plus the icon index, for example "icon_5" for index
            // 5.
            Drawable drawable = GameHelper.drawableByName(activity, "icon_" + iconCounter.getIcon().getIndex());
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            }
            holder.amount.setVisibility(View.GONE);
            if (iconCounter.getCount() <= 1) {
                holder.amount.setVisibility(View.GONE);
            }
            else {
                holder.amount.setText(String.valueOf(iconCounter.getCount()));
                holder.amount.setVisibility(View.VISIBLE);
            }
        }
        else if (items.get(position) instanceof LootItem) {
            // Material cells use a fixed drawable per type and always show the count. They hide
            // the border and background, and the listener choice further down depends on that
            // hidden border.
            LootItem lootItem = (LootItem)items.get(position);
            int drawableId = 0;
            // Types 1 and 2 pick the chest and key fragment images and type 0 the gemstone. Any
            // other type leaves drawableId at 0, so the check below sets no image.
            switch (lootItem.getType()) {
                case 1:
                    drawableId = R.drawable.ic_loot_fragment_chest;
                    break;
                case 2:
                    drawableId = R.drawable.ic_loot_fragment_key;
                    break;
                case 0:
                    drawableId = R.drawable.ic_loot_gemstone;
            }
            if (drawableId != 0) {
                holder.icon.setImageResource(drawableId);
            }
            // Unlike the counter kinds, the count is shown even when it is 0 or 1.
            holder.amount.setText(String.valueOf(lootItem.getCount()));
            holder.amount.setVisibility(View.VISIBLE);
            // INVISIBLE hides the border but keeps its space in the layout. Because the border is
            // then not VISIBLE, the check at the end wires the icon instead.
            holder.border.setVisibility(View.INVISIBLE);
            holder.iconBackground.setVisibility(View.INVISIBLE);
        }
        // Ownership is looked up in GameState on every bind. Material cells keep the not-owned
        // overlay hidden.
        if (items.get(position) instanceof LabelCounter) {
            // hasEntry decides whether the not-owned overlay covers the cell. The same ownership
            // test hides the upgrade button in the info dialog.
            if (GameState.getInstance().hasEntry(((LabelCounter)items.get(position)).getLabel())) {
                holder.notOwned.setVisibility(View.GONE);
            }
            else {
                holder.notOwned.setVisibility(View.VISIBLE);
            }
        }
        else if (items.get(position) instanceof RewardCounter) {
            if (GameState.getInstance().hasEntry(((RewardCounter)items.get(position)).getReward())) {
                holder.notOwned.setVisibility(View.GONE);
            }
            else {
                holder.notOwned.setVisibility(View.VISIBLE);
            }
        }
        else if (items.get(position) instanceof BadgeCounter) {
            if (GameState.getInstance().hasEntry(((BadgeCounter)items.get(position)).getBadge())) {
                holder.notOwned.setVisibility(View.GONE);
            }
            else {
                holder.notOwned.setVisibility(View.VISIBLE);
            }
        }
        else if (items.get(position) instanceof IconCounter) {
            if (GameState.getInstance().hasEntry(((IconCounter)items.get(position)).getIcon())) {
                holder.notOwned.setVisibility(View.GONE);
            }
            else {
                holder.notOwned.setVisibility(View.VISIBLE);
            }
        }

        // Both views carry the item so whichever one gets the listener can hand it to onClick or
        // onLongClick. The tag is replaced on every bind, so it follows the item now at this
        // position.
        holder.border.setTag(items.get(position));
        holder.icon.setTag(items.get(position));

        // Counter cells have a visible border, and the border takes both tap and long press.
        // Material cells take only a tap on the icon, so long press cannot add them to the
        // selection.
        if (holder.border.getVisibility() == View.VISIBLE) {
            holder.border.setOnClickListener(this);
            holder.border.setOnLongClickListener(this);
        }
        else {
            holder.icon.setOnClickListener(this);
        }
    }

    /**
     * One cell per element of the current list; an empty list shows no cells.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Toggles the item in the tag in and out of the selection and swaps the border image on the
     * view itself, with no rebind. The view is the cell's border, or whatever view onClick
     * forwards while a selection exists.
     */
    @Override
    public boolean onLongClick(View view) {
        // While the activity reports forge items, the long press is left unconsumed by returning
        // false, and the selection does not change.
        if (activity.hasForgeItems()) {
            return false;
        }
        // A second long press on a selected item removes it, and the border goes back to the
        // normal selector.
        if (selected.contains(view.getTag())) {
            selected.remove(view.getTag());
            ((ImageView)view).setImageResource(R.drawable.selector_border_shard);
        }
        else {
            selected.add(view.getTag());
            ((ImageView)view).setImageResource(R.drawable.selector_border_shard_selected);
        }
        // Reports to the activity whether the selection is now empty after each toggle. For
        // example, it passes true right after the last selected item is removed.
        activity.setOpenActionIcon(selected.isEmpty());
        return true;
    }

    /**
     * Handles a tap on a cell in one of three ways: it toggles the selection, sends the item to
     * the forge, or builds and shows an info dialog for the item. The dialog's views and listeners
     * are local to this call, and its button listeners read the item from view's tag when they
     * run.
     */
    @Override
    public void onClick(View view) {
        // Order of precedence: an active selection turns taps on shards into selection toggles
        // (materials are never selected), then a non-empty forge takes the item, and only
        // otherwise the details dialog opens.
        if (!selected.isEmpty() && !(view.getTag() instanceof LootItem)) {
            // The tapped view is forwarded unchanged, so the toggle and border swap behave as for
            // a long press, including the forge check there.
            onLongClick(view);
            return;
        }
        if (activity.hasForgeItems()) {
            // With forge items present, a tap adds the item to the forge and skips the dialog.
            // This applies to materials too, since only the selection check above excludes them.
            activity.addToForge(view.getTag());
            return;
        }
        // drawable stays null when no branch below sets it, and then the dialog icon keeps the
        // image from the inflated layout.
        Drawable drawable = null;
        View dialogView = View.inflate(activity, R.layout.dialog_shard_info, null);
        ImageView button = dialogView.findViewById(R.id.dialog_shard_info_close);
        ImageView background = dialogView.findViewById(R.id.dialog_shard_info_icon_background);
        ImageView image = dialogView.findViewById(R.id.dialog_shard_info_icon);
        ImageView border = dialogView.findViewById(R.id.dialog_shard_info_border);
        ImageView rarityImage = dialogView.findViewById(R.id.dialog_shard_info_rarity_icon);
        TextView name = dialogView.findViewById(R.id.dialog_shard_info_name);
        TextView rarity = dialogView.findViewById(R.id.dialog_shard_info_rarity_text);
        TextView owned = dialogView.findViewById(R.id.dialog_shard_info_owned_text);
        LinearLayout forge = dialogView.findViewById(R.id.dialog_shard_info_extra_forge);
        TextView forgeDescription = dialogView.findViewById(R.id.dialog_shard_info_extra_forge_desc);
        RelativeLayout disenchant = dialogView.findViewById(R.id.dialog_shard_info_extra_disenchant);
        TextView disenchantDescription = dialogView.findViewById(R.id.dialog_shard_info_extra_disenchant_desc);
        TextView disenchantAmount = dialogView.findViewById(R.id.dialog_shard_info_extra_disenchant_amount);
        ImageView disenchantImage = dialogView.findViewById(R.id.dialog_shard_info_extra_disenchant_currency);
        RelativeLayout upgrade = dialogView.findViewById(R.id.dialog_shard_info_extra_upgrade);
        TextView upgradeDescription = dialogView.findViewById(R.id.dialog_shard_info_extra_upgrade_desc);
        TextView upgradeAmount = dialogView.findViewById(R.id.dialog_shard_info_extra_upgrade_amount);
        ImageView upgradeImage = dialogView.findViewById(R.id.dialog_shard_info_extra_upgrade_currency);
        // Each kind fills the same dialog fields: the name, the rarity line and icon, and the
        // texts and costs of forge, disenchant and upgrade. LabelCounter, BadgeCounter and
        // IconCounter are priced in blue essence, while RewardCounter uses orange.
        if (view.getTag() instanceof LabelCounter) {
            drawable = GameHelper.drawableByName(activity, ((LabelCounter)view.getTag()).getLabel().getKey().toLowerCase(Locale.ENGLISH) + "_0");
            name.setText(((LabelCounter)view.getTag()).getLabel().getSubtitle());
            border.setVisibility(View.VISIBLE);
            rarityImage.setImageResource(R.drawable.ic_profile_score_champions);
            rarity.setText(activity.getString(R.string.open_chest_loot_rarity, activity.getString(R.string.open_chest_loot_champion)));
            forgeDescription.setText(activity.getString(R.string.open_chest_forge_desc, activity.getString(R.string.open_chest_loot_champion)));
            disenchantDescription.setText(activity.getString(R.string.open_chest_disenchant_desc, activity.getString(R.string.common_currency_essence_blue)));
            disenchantImage.setImageResource(R.drawable.ic_essence_blue);
            // Disenchant shows the amount gained and upgrade shows the amount spent, both from
            // GameHelper. The disenchant and upgrade listeners call the same functions on the same
            // item, so the dialog text matches the amounts applied.
            disenchantAmount.setText(activity.getString(R.string.common_currency_obtain, GameHelper.disenchantEssence(view.getTag())));
            upgradeDescription.setText(activity.getString(R.string.open_chest_upgrade_desc, activity.getString(R.string.open_chest_loot_champion)));
            upgradeImage.setImageResource(R.drawable.ic_essence_blue);
            upgradeAmount.setText(activity.getString(R.string.common_currency_subtract, GameHelper.upgradeEssence(view.getTag())));
            forge.setVisibility(View.VISIBLE);
            disenchant.setVisibility(View.VISIBLE);
            upgrade.setVisibility(View.VISIBLE);
            // The owned line is filled only for counts above 1; for 2 copies open_chest_loot_owned
            // is formatted with 2. With one copy the field keeps the layout's text.
            if (((LabelCounter)view.getTag()).getCount() > 1) {
                owned.setText(activity.getString(R.string.open_chest_loot_owned, ((LabelCounter)view.getTag()).getCount()));
            }
        }
        else if (view.getTag() instanceof RewardCounter) {
            // Uses the same drawable name as the cell, lowercased key plus underscore plus index.
            // Here there is no ic_chest fallback, so a missing drawable leaves the layout image.
            drawable = GameHelper.drawableByName(activity, ((RewardCounter)view.getTag()).getReward().getKey().toLowerCase(Locale.ENGLISH) + "_" + ((RewardCounter)view.getTag()).getReward().getIndex());
            name.setText(((RewardCounter)view.getTag()).getReward().getSubtitle());
            String rarityName;
            // default is written first but is still taken only when no case matches, that is for
            // rarity 0 or any value outside 1 to 7.
            switch (((RewardCounter)view.getTag()).getReward().getRarity()) {
                default:
                    rarityName = activity.getString(R.string.collection_rarity_common);
                    rarity.setText(activity.getString(R.string.open_chest_loot_rarity, rarityName));
                    rarityImage.setImageResource(R.drawable.ic_profile_score_skins);
                    break;
                case 1:
                    rarityName = activity.getString(R.string.collection_rarity_legacy);
                    rarityImage.setImageResource(R.drawable.ic_rarity_legacy);
                    break;
                case 2:
                    rarityName = activity.getString(R.string.collection_rarity_epic);
                    rarityImage.setImageResource(R.drawable.ic_rarity_epic);
                    break;
                case 3:
                    rarityName = activity.getString(R.string.collection_rarity_legendary);
                    rarityImage.setImageResource(R.drawable.ic_rarity_legendary);
                    break;
                case 4:
                    rarityName = activity.getString(R.string.collection_rarity_mythic);
                    rarityImage.setImageResource(R.drawable.ic_rarity_mythic);
                    break;
                case 5:
                    rarityName = activity.getString(R.string.collection_rarity_ultimate);
                    rarityImage.setImageResource(R.drawable.ic_rarity_ultimate);
                    break;
                case 6:
                    // Rarities 6 and 7 join two rarity names with a space and use the legacy icon,
                    // matching the legacy mark on the cell.
                    rarityName = activity.getString(R.string.collection_rarity_epic) + " " + activity.getString(R.string.collection_rarity_legacy);
                    rarityImage.setImageResource(R.drawable.ic_rarity_legacy);
                    break;
                case 7:
                    rarityName = activity.getString(R.string.collection_rarity_legendary) + " " + activity.getString(R.string.collection_rarity_legacy);
                    rarityImage.setImageResource(R.drawable.ic_rarity_legacy);
            }
            border.setVisibility(View.VISIBLE);
            // Every reward rarity, including the default, ends up wrapped in the skin rarity string
            // here. This replaces any rarity text set inside the switch.
            rarity.setText(activity.getString(R.string.open_chest_loot_rarity, activity.getString(R.string.collection_rarity_skin, rarityName)));
            forgeDescription.setText(activity.getString(R.string.open_chest_forge_desc, activity.getString(R.string.open_chest_loot_skin)));
            disenchantDescription.setText(activity.getString(R.string.open_chest_disenchant_desc, activity.getString(R.string.common_currency_essence_orange)));
            disenchantImage.setImageResource(R.drawable.ic_essence_orange);
            disenchantAmount.setText(activity.getString(R.string.common_currency_obtain, GameHelper.disenchantEssence(view.getTag())));
            upgradeDescription.setText(activity.getString(R.string.open_chest_upgrade_desc, activity.getString(R.string.open_chest_loot_skin)));
            upgradeImage.setImageResource(R.drawable.ic_essence_orange);
            upgradeAmount.setText(activity.getString(R.string.common_currency_subtract, GameHelper.upgradeEssence(view.getTag())));
            forge.setVisibility(View.VISIBLE);
            disenchant.setVisibility(View.VISIBLE);
            upgrade.setVisibility(View.VISIBLE);
            if (((RewardCounter)view.getTag()).getCount() > 1) {
                owned.setText(activity.getString(R.string.open_chest_loot_owned, ((RewardCounter)view.getTag()).getCount()));
            }
        }
        else if (view.getTag() instanceof BadgeCounter) {
            // Badge dialogs name the item by the badge label and use the ward score icon and ward
            // texts.
            drawable = GameHelper.drawableByName(activity, "ward_" + ((BadgeCounter)view.getTag()).getBadge().getId());
            name.setText(((BadgeCounter)view.getTag()).getBadge().getLabel());
            border.setVisibility(View.VISIBLE);
            rarityImage.setImageResource(R.drawable.ic_profile_score_wards);
            rarity.setText(activity.getString(R.string.open_chest_loot_rarity, activity.getString(R.string.open_chest_loot_ward)));
            forgeDescription.setText(activity.getString(R.string.open_chest_forge_desc, activity.getString(R.string.open_chest_loot_ward)));
            disenchantDescription.setText(activity.getString(R.string.open_chest_disenchant_desc, activity.getString(R.string.common_currency_essence_blue)));
            disenchantImage.setImageResource(R.drawable.ic_essence_blue);
            disenchantAmount.setText(activity.getString(R.string.common_currency_obtain, GameHelper.disenchantEssence(view.getTag())));
            upgradeDescription.setText(activity.getString(R.string.open_chest_upgrade_desc, activity.getString(R.string.open_chest_loot_ward)));
            upgradeImage.setImageResource(R.drawable.ic_essence_blue);
            upgradeAmount.setText(activity.getString(R.string.common_currency_subtract, GameHelper.upgradeEssence(view.getTag())));
            forge.setVisibility(View.VISIBLE);
            disenchant.setVisibility(View.VISIBLE);
            upgrade.setVisibility(View.VISIBLE);
            if (((BadgeCounter)view.getTag()).getCount() > 1) {
                owned.setText(activity.getString(R.string.open_chest_loot_owned, ((BadgeCounter)view.getTag()).getCount()));
            }
            // Badges are the one kind whose dialog shows the icon background; materials hide it
            // below.
            background.setVisibility(View.VISIBLE);
        }
        else if (view.getTag() instanceof IconCounter) {
            drawable = GameHelper.drawableByName(activity, "icon_" + ((IconCounter)view.getTag()).getIcon().getIndex());
            name.setText(((IconCounter)view.getTag()).getIcon().getLabel());
            border.setVisibility(View.VISIBLE);
            rarityImage.setImageResource(R.drawable.ic_profile_score_icons);
            rarity.setText(activity.getString(R.string.open_chest_loot_rarity, activity.getString(R.string.open_chest_loot_icon)));
            forgeDescription.setText(activity.getString(R.string.open_chest_forge_desc, activity.getString(R.string.open_chest_loot_icon)));
            disenchantDescription.setText(activity.getString(R.string.open_chest_disenchant_desc, activity.getString(R.string.common_currency_essence_blue)));
            disenchantImage.setImageResource(R.drawable.ic_essence_blue);
            disenchantAmount.setText(activity.getString(R.string.common_currency_obtain, GameHelper.disenchantEssence(view.getTag())));
            upgradeDescription.setText(activity.getString(R.string.open_chest_upgrade_desc, activity.getString(R.string.open_chest_loot_icon)));
            upgradeImage.setImageResource(R.drawable.ic_essence_blue);
            upgradeAmount.setText(activity.getString(R.string.common_currency_subtract, GameHelper.upgradeEssence(view.getTag())));
            forge.setVisibility(View.VISIBLE);
            disenchant.setVisibility(View.VISIBLE);
            upgrade.setVisibility(View.VISIBLE);
            if (((IconCounter)view.getTag()).getCount() > 1) {
                owned.setText(activity.getString(R.string.open_chest_loot_owned, ((IconCounter)view.getTag()).getCount()));
            }
        }
        else if (view.getTag() instanceof LootItem) {
            // Materials have no disenchant button and no border. Fragments hide upgrade, while the
            // gemstone shows an upgrade costing 10, the same 10 that the upgrade listener removes.
            LootItem lootItem = (LootItem)view.getTag();
            switch (lootItem.getType()) {
                case 1:
                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_loot_fragment_chest);
                    // The fragment descriptions receive the owned count and the fixed 3 that the
                    // forge listener removes per conversion, so for 7 fragments the text is built
                    // from 7 and 3.
                    forgeDescription.setText(activity.getString(R.string.open_chest_forge_chest_desc, lootItem.getCount(), 3));
                    upgrade.setVisibility(View.GONE);
                    break;
                case 2:
                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_loot_fragment_key);
                    forgeDescription.setText(activity.getString(R.string.open_chest_forge_key_desc, lootItem.getCount(), 3));
                    upgrade.setVisibility(View.GONE);
                    break;
                case 0:
                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_loot_gemstone);
                    forgeDescription.setText(activity.getString(R.string.open_chest_forge_chestkey_desc));
                    upgrade.setVisibility(View.VISIBLE);
                    upgradeDescription.setText(activity.getString(R.string.open_chest_upgrade_mythic_desc));
                    upgradeImage.setImageResource(R.drawable.ic_gemstone);
                    upgradeAmount.setText(activity.getString(R.string.common_currency_subtract, 10));
                    break;
            }
            name.setText(lootItem.describe(activity));
            rarity.setText(activity.getString(R.string.open_chest_loot_material));
            rarityImage.setImageResource(R.drawable.ic_loot_icon_material);
            border.setVisibility(View.GONE);
            forge.setVisibility(View.VISIBLE);
            disenchant.setVisibility(View.GONE);
            if (lootItem.getCount() > 1) {
                owned.setText(activity.getString(R.string.open_chest_loot_owned, lootItem.getCount()));
            }
            background.setVisibility(View.INVISIBLE);
        }
        if (drawable != null) {
            image.setImageDrawable(drawable);
        }
        // Items that are already owned cannot be upgraded
        if (((view.getTag() instanceof LabelCounter && GameState.getInstance().hasEntry(((LabelCounter)view.getTag()).getLabel())) || (view.getTag() instanceof RewardCounter && GameState.getInstance().hasEntry(((RewardCounter)view.getTag()).getReward())) || (view.getTag() instanceof BadgeCounter && GameState.getInstance().hasEntry(((BadgeCounter)view.getTag()).getBadge())) || (view.getTag() instanceof IconCounter && GameState.getInstance().hasEntry(((IconCounter)view.getTag()).getIcon())))) {
            upgrade.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        // The dialog is created before the listeners are attached so each listener can capture it
        // and dismiss it. It is shown only after all listeners are in place.
        final AlertDialog dialog = builder.create();
        // The close button only dismisses the info dialog and changes no state.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Forge button: counter kinds go to the activity's forge and close the dialog. Materials
        // are converted here, taking 3 fragments or 1 gemstone from the matching boost entry.
        forge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (view.getTag() instanceof LabelCounter || view.getTag() instanceof RewardCounter || view.getTag() instanceof BadgeCounter || view.getTag() instanceof IconCounter) {
                    activity.addToForge(view.getTag());
                    dialog.dismiss();
                }
                else if (view.getTag() instanceof LootItem) {
                    String message;
                    LootItem lootItem = (LootItem)view.getTag();
                    GameState globalGameState = GameState.getInstance();
                    switch (lootItem.getType()) {
                        case 1:
                            // The boost must exist and hold at least 3 before anything changes;
                            // otherwise only the not-enough message is built. Example: 5 chest
                            // fragments become 2, and addGems adds 1.
                            if (globalGameState.hasBoostType(lootItem) && globalGameState.findBoost(lootItem.getType()).getCount() >= 3) {
                                globalGameState.findBoost(lootItem.getType()).removeCount(3);
                                // An entry brought to 0 or below is removed, so exactly 3
                                // fragments leave no chest-fragment boost behind.
                                if (globalGameState.findBoost(lootItem.getType()).getCount() <= 0) {
                                    globalGameState.removeBoost(lootItem);
                                }
                                globalGameState.addGems(1);
                                dialog.dismiss();
                                // Currencies and shard tabs are refreshed after the state change
                                // so the new totals and the reduced material count appear.
                                activity.refreshCurrencies();
                                activity.refreshShardTabs();
                                new SoundPlayer().play(activity, R.raw.sfx_chest_tap_chest);
                                message = activity.getString(R.string.common_currency_obtain_element, activity.getString(R.string.common_currency_chest));
                                // This break inside the if leaves the switch, so the shared
                                // showToast after the switch shows this message.
                                break;
                            }
                            else {
                                message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.open_chest_loot_material_fragment_chest));
                                break;
                            }
                        case 2:
                            if (globalGameState.hasBoostType(lootItem) && globalGameState.findBoost(lootItem.getType()).getCount() >= 3) {
                                globalGameState.findBoost(lootItem.getType()).removeCount(3);
                                if (globalGameState.findBoost(lootItem.getType()).getCount() <= 0) {
                                    globalGameState.removeBoost(lootItem);
                                }
                                globalGameState.addTokens(1);
                                dialog.dismiss();
                                activity.refreshCurrencies();
                                activity.refreshShardTabs();
                                new SoundPlayer().play(activity, R.raw.sfx_chest_tap_key);
                                message = activity.getString(R.string.common_currency_obtain_element, activity.getString(R.string.common_currency_key));
                                break;
                            }
                            else {
                                message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.open_chest_loot_material_fragment_key));
                                break;
                            }
                        case 0:
                            // The gemstone needs only 1 and yields one addGems and one addTokens.
                            // It plays both sounds and shows two toasts: the chest toast here and
                            // the key toast after the switch.
                            if (globalGameState.hasBoostType(lootItem) && globalGameState.findBoost(lootItem.getType()).getCount() >= 1) {
                                globalGameState.findBoost(lootItem.getType()).removeCount(1);
                                if (globalGameState.findBoost(lootItem.getType()).getCount() <= 0) {
                                    globalGameState.removeBoost(lootItem);
                                }
                                globalGameState.addGems(1);
                                globalGameState.addTokens(1);
                                dialog.dismiss();
                                activity.refreshCurrencies();
                                activity.refreshShardTabs();
                                new SoundPlayer().play(activity, R.raw.sfx_chest_tap_chest);
                                new SoundPlayer().play(activity, R.raw.sfx_chest_tap_key);
                                showToast(activity, activity.getString(R.string.common_currency_obtain_element, activity.getString(R.string.common_currency_chest)), Toast.LENGTH_LONG);
                                message = activity.getString(R.string.common_currency_obtain_element, activity.getString(R.string.common_currency_key));
                                break;
                            }
                            else {
                                message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.open_chest_loot_material_gemstone));
                                break;
                            }
                        // A material of an unknown type returns without a toast and leaves the
                        // dialog open.
                        default:
                            return;
                    }
                    showToast(activity, message, Toast.LENGTH_LONG);
                }
            }
        });
        // Disenchant button: each counter kind first asks for confirmation in a second dialog, and
        // only OK changes state. Cancel closes just that confirmation and leaves the info dialog
        // open.
        disenchant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (view.getTag() instanceof LabelCounter) {
                    final LabelCounter labelCounter = (LabelCounter)view.getTag();
                    // The amount is computed once, before the confirmation opens, and the same
                    // value is both shown and credited.
                    final int count = GameHelper.disenchantEssence(labelCounter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.open_chest_disenchant_confirm, ((LabelCounter)labelCounter).getLabel().getSubtitle(), count, activity.getString(R.string.common_currency_essence_blue)));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                            new SoundPlayer().play(activity, R.raw.sfx_shard_disenchant);
                            // consumeItem takes the label out of GameState, then addResource(1,
                            // count) credits the resource the texts call blue essence.
                            GameState.getInstance().consumeItem(labelCounter);
                            GameState.getInstance().addResource(1, count);
                            showToast(activity, activity.getString(R.string.open_chest_disenchant_done, count, activity.getString(R.string.common_currency_essence_blue)), Toast.LENGTH_LONG);
                            dialog.dismiss();
                            activity.refreshCurrencies();
                            // The whole list is rebound because counts or entries may have
                            // changed. The info dialog has already been dismissed.
                            notifyDataSetChanged();
                            // Adds one to the disenchant statistic, the same per-item count that
                            // disenchantSelected adds for each selected item.
                            GameStats.getInstance().addDisenchantedCount(1);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
                else if (view.getTag() instanceof RewardCounter) {
                    final RewardCounter rewardCounter = (RewardCounter)view.getTag();
                    final int count = GameHelper.disenchantEssence(rewardCounter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.open_chest_disenchant_confirm, rewardCounter.getReward().getSubtitle(), count, activity.getString(R.string.common_currency_essence_orange)));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                            new SoundPlayer().play(activity, R.raw.sfx_shard_disenchant);
                            // Rewards are removed with removeCompanion and credited to resource 2,
                            // the one the texts pair with orange essence.
                            GameState.getInstance().removeCompanion(rewardCounter);
                            GameState.getInstance().addResource(2, count);
                            showToast(activity, activity.getString(R.string.open_chest_disenchant_done, count, activity.getString(R.string.common_currency_essence_orange)), Toast.LENGTH_LONG);
                            dialog.dismiss();
                            activity.refreshCurrencies();
                            notifyDataSetChanged();
                            GameStats.getInstance().addDisenchantedCount(1);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
                else if (view.getTag() instanceof BadgeCounter) {
                    final BadgeCounter badgeCounter = (BadgeCounter)view.getTag();
                    final int count = GameHelper.disenchantEssence(badgeCounter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.open_chest_disenchant_confirm, badgeCounter.getBadge().getLabel(), count, activity.getString(R.string.common_currency_essence_blue)));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                            new SoundPlayer().play(activity, R.raw.sfx_shard_disenchant);
                            // Badges are removed through removeBuilding and credited to resource
                            // 1.
                            GameState.getInstance().removeBuilding(badgeCounter);
                            GameState.getInstance().addResource(1, count);
                            showToast(activity, activity.getString(R.string.open_chest_disenchant_done, count, activity.getString(R.string.common_currency_essence_blue)), Toast.LENGTH_LONG);
                            dialog.dismiss();
                            activity.refreshCurrencies();
                            notifyDataSetChanged();
                            GameStats.getInstance().addDisenchantedCount(1);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
                else if (view.getTag() instanceof IconCounter) {
                    final IconCounter iconCounter = (IconCounter)view.getTag();
                    final int count = GameHelper.disenchantEssence(iconCounter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.open_chest_disenchant_confirm, iconCounter.getIcon().getLabel(), count, activity.getString(R.string.common_currency_essence_blue)));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                            new SoundPlayer().play(activity, R.raw.sfx_shard_disenchant);
                            // Icons are removed through removeWorker and credited to resource 1.
                            GameState.getInstance().removeWorker(iconCounter);
                            GameState.getInstance().addResource(1, count);
                            showToast(activity, activity.getString(R.string.open_chest_disenchant_done, count, activity.getString(R.string.common_currency_essence_blue)), Toast.LENGTH_LONG);
                            dialog.dismiss();
                            activity.refreshCurrencies();
                            notifyDataSetChanged();
                            GameStats.getInstance().addDisenchantedCount(1);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            }
        });
        // Upgrade button: for counter kinds, canAfford is checked before a confirmation opens.
        // When it fails, the not-enough message reaches the single toast at the end. The material
        // path shows its own toast or returns without one.
        upgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message;
                if (view.getTag() instanceof LabelCounter) {
                    final LabelCounter labelCounter = (LabelCounter)view.getTag();
                    final int count = GameHelper.upgradeEssence(labelCounter);
                    // Checks resource 1 against the upgradeEssence cost. When canAfford returns
                    // false, no dialog opens and the blue not-enough message is built.
                    if (GameState.getInstance().canAfford(1, count)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.open_chest_upgrade_confirm, count, activity.getString(R.string.common_currency_essence_blue), labelCounter.getLabel().getSubtitle()));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // On OK the rank is updated first. Then the counter is consumed,
                                // the cost spent and the label added to the owned collection, and
                                // finally the activity shows the upgrade overlay for the tapped
                                // item.
                                activity.updateRank();
                                GameState.getInstance().consumeItem(labelCounter);
                                GameState.getInstance().spendResource(1, count);
                                // The upgraded label is registered through addChampion. The other
                                // kinds use addSkin, addWard and addIcon.
                                GameState.getInstance().addChampion(labelCounter.getLabel());
                                dialog.dismiss();
                                activity.refreshCurrencies();
                                activity.showUpgradeOverlay(view.getTag());
                                GameStats.getInstance().addUpgradedCount(1);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                        // Returning here skips the toast at the end, since the confirmation dialog
                        // handles the outcome.
                        return;
                    }
                    message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.common_currency_essence_blue));
                }
                else if (view.getTag() instanceof RewardCounter) {
                    final RewardCounter rewardCounter = (RewardCounter)view.getTag();
                    final int count = GameHelper.upgradeEssence(rewardCounter);
                    // Rewards are checked and paid with resource 2, matching the orange essence
                    // text.
                    if (GameState.getInstance().canAfford(2, count)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.open_chest_upgrade_confirm, count, activity.getString(R.string.common_currency_essence_orange), rewardCounter.getReward().getSubtitle()));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                activity.updateRank();
                                GameState.getInstance().removeCompanion(rewardCounter);
                                GameState.getInstance().spendResource(2, count);
                                // The upgraded reward is registered with addSkin, after
                                // removeCompanion and spending resource 2.
                                GameState.getInstance().addSkin(rewardCounter.getReward());
                                dialog.dismiss();
                                activity.refreshCurrencies();
                                activity.showUpgradeOverlay(view.getTag());
                                GameStats.getInstance().addUpgradedCount(1);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                        return;
                    }
                    message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.common_currency_essence_orange));
                }
                else if (view.getTag() instanceof BadgeCounter) {
                    final BadgeCounter badgeCounter = (BadgeCounter)view.getTag();
                    final int count = GameHelper.upgradeEssence(badgeCounter);
                    if (GameState.getInstance().canAfford(1, count)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.open_chest_upgrade_confirm, count, activity.getString(R.string.common_currency_essence_blue), badgeCounter.getBadge().getLabel()));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                activity.updateRank();
                                GameState.getInstance().removeBuilding(badgeCounter);
                                GameState.getInstance().spendResource(1, count);
                                // The upgraded badge is registered with addWard, after
                                // removeBuilding and spending resource 1.
                                GameState.getInstance().addWard(badgeCounter.getBadge());
                                dialog.dismiss();
                                activity.refreshCurrencies();
                                activity.showUpgradeOverlay(view.getTag());
                                GameStats.getInstance().addUpgradedCount(1);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                        return;
                    }
                    message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.common_currency_essence_blue));
                }
                else if (view.getTag() instanceof IconCounter) {
                    final IconCounter iconCounter = (IconCounter)view.getTag();
                    final int count = GameHelper.upgradeEssence(iconCounter);
                    if (GameState.getInstance().canAfford(1, count)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.open_chest_upgrade_confirm, count, activity.getString(R.string.common_currency_essence_blue), iconCounter.getIcon().getLabel()));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                activity.updateRank();
                                GameState.getInstance().removeWorker(iconCounter);
                                GameState.getInstance().spendResource(1, count);
                                // The upgraded icon is registered with addIcon, after removeWorker
                                // and spending resource 1.
                                GameState.getInstance().addIcon(iconCounter.getIcon());
                                dialog.dismiss();
                                activity.refreshCurrencies();
                                activity.showUpgradeOverlay(view.getTag());
                                GameStats.getInstance().addUpgradedCount(1);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                        return;
                    }
                    message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.common_currency_essence_blue));
                }
                else {
                    // Only a gemstone, type 0, can be upgraded. Any other material returns without
                    // a toast, and its dialog already hides the upgrade button.
                    if (view.getTag() instanceof LootItem) {
                        final LootItem lootItem = (LootItem)view.getTag();
                        final GameState globalGameState = GameState.getInstance();
                        if (lootItem.getType() == 0) {
                            // Needs at least 10 gemstones. For example, 12 leaves 2, and exactly
                            // 10 removes the boost entry.
                            if (globalGameState.hasBoostType(lootItem) && globalGameState.findBoost(lootItem.getType()).getCount() >= 10) {
                                globalGameState.findBoost(lootItem.getType()).removeCount(10);
                                if (globalGameState.findBoost(lootItem.getType()).getCount() <= 0) {
                                    globalGameState.removeBoost(lootItem);
                                }
                                // Pick a random mythic reward
                                ArrayList rewards = new ArrayList();
                                // The candidates are all skins of rarity 4, the same value the
                                // cell draws with the mythic border.
                                for (Reward reward : GameApplication.skins) {
                                    if (reward.getRarity() == 4) {
                                        rewards.add(reward);
                                    }
                                }
                                // Requires at least one reward of rarity 4 in
                                // GameApplication.skins; Random.nextInt(0) throws
                                // IllegalArgumentException on an empty list.
                                final Reward reward = (Reward)rewards.get(new Random(System.currentTimeMillis()).nextInt(rewards.size()));
                                dialog.dismiss();
                                activity.refreshCurrencies();
                                new SoundPlayer().play(activity, R.raw.sfx_shard_upgrade_show);
                                ArrayList<Object> rewardList = new ArrayList<>();
                                rewardList.add(reward);
                                // The single drawn reward goes to the activity's loot overlay as a
                                // one-element list, together with 0 and false. The info dialog is
                                // dismissed and currencies refreshed before that.
                                activity.showLootOverlay(rewardList, 0, false);
                                return;
                            }
                            message = activity.getString(R.string.common_not_enough_currency, activity.getString(R.string.open_chest_loot_material_gemstone));
                            showToast(activity, message, Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    // Reached for any tag that is neither a counter nor a LootItem. It ends
                    // without a toast.
                    return;
                }
                // Shared by the four counter branches when canAfford fails.
                showToast(activity, message, Toast.LENGTH_LONG);
            }
        });
        dialog.show();
    }

    /**
     * Disenchants the whole selection at once. It sums the gain first, then removes the items
     * according to the kind of the first element and credits a single resource. The selection must
     * be non-empty, or get(0) throws IndexOutOfBoundsException, and it must hold one kind, or the
     * casts throw ClassCastException.
     */
    public void disenchantSelected() {
        int count =  0;
        // Example: three selected items worth 20, 20 and 50 give a count of 90, credited in one
        // addResource call below.
        for (Object object : selected) {
            count += GameHelper.disenchantEssence(object);
        }
        // updateRank runs before any state change, as in the single-item upgrade.
        activity.updateRank();
        int resourceId;
        // Labels are consumed one by one, then the summed count is credited once to resource 1.
        if (selected.get(0) instanceof LabelCounter) {
            for (Object object : selected) {
                GameState.getInstance().consumeItem((LabelCounter)object);
            }
            GameState.getInstance().addResource(1, count);
            resourceId = R.string.common_currency_essence_blue;
        }
        else if (selected.get(0) instanceof RewardCounter) {
            // Rewards are removed one by one, then the sum goes to resource 2 with the orange
            // label.
            for (Object object : selected) {
                GameState.getInstance().removeCompanion((RewardCounter)object);
            }
            GameState.getInstance().addResource(2, count);
            resourceId = R.string.common_currency_essence_orange;
        }
        else {
            if (selected.get(0) instanceof BadgeCounter) {
                for (Object object : selected) {
                    GameState.getInstance().removeBuilding((BadgeCounter)object);
                }
                GameState.getInstance().addResource(1, count);
            }
            else if (selected.get(0) instanceof IconCounter) {
                for (Object object : selected) {
                    GameState.getInstance().removeWorker((IconCounter)object);
                }
                GameState.getInstance().addResource(1, count);
            }
            // Badges, icons and any other first kind share the blue essence label in the toast.
            resourceId = R.string.common_currency_essence_blue;
        }
        showToast(activity, activity.getString(R.string.open_chest_disenchant_done, count, activity.getString(resourceId)), Toast.LENGTH_LONG);
        // Counts one disenchantment per selected item. It runs before clear, so size() still holds
        // the number disenchanted.
        GameStats.getInstance().addDisenchantedCount(selected.size());
        // Clearing comes before notifyDataSetChanged, so every rebound cell shows the unselected
        // border.
        selected.clear();
        activity.refreshCurrencies();
        notifyDataSetChanged();
    }

    /**
     * Number of items now selected; 0 when the selection is empty.
     */
    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Total essence that disenchantSelected would credit for the current selection, using the same
     * sum; 0 for an empty selection.
     */
    public int getSelectedValue() {
        int count =  0;
        for (Object object : selected) {
            count += GameHelper.disenchantEssence(object);
        }
        return count;
    }

    /**
     * Guard for the methods that read selected.get(0).
     */
    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    /**
     * True unless the first selected item is a RewardCounter. Only the first element is checked,
     * and an empty selection throws, so it depends on hasSelection being true.
     */
    public boolean isNotSkinSelection() {
        return !(selected.get(0) instanceof RewardCounter);
    }

    /**
     * Switches the shown list by category: 0 items, 1 companions, 2 buildings, 3 workers and 4
     * boosts, each taken from GameState by reference. Any other value keeps the current list and
     * only rebinds it.
     */
    void setCategory(int type) {
        switch(type) {
            case 0:
                items = GameState.getInstance().getItems();
                notifyDataSetChanged();
                return;
            case 1:
                items = GameState.getInstance().getCompanions();
                notifyDataSetChanged();
                return;
            case 2:
                items = GameState.getInstance().getBuildings();
                notifyDataSetChanged();
                return;
            case 3:
                items = GameState.getInstance().getWorkers();
                notifyDataSetChanged();
                return;
            case 4:
                items = GameState.getInstance().getBoosts();
                notifyDataSetChanged();
                return;
            default:
                notifyDataSetChanged();
        }
    }

}
