/*
 * Lists every upgrade held by the GameState singleton in a RecyclerView and lets a tap buy its
 * next level. onBindViewHolder reads each Upgrade by position and fills in its title, description
 * and level, plus either a price with a currency icon or a required rank; it then stores the
 * Upgrade and its position as tags on the row root. onClick reads those tags back and checks the
 * maximum level, any required upgrade and affordability. It then spends currency unless the
 * upgrade is rank-priced, raises the level, plays feedback, refreshes the row and records
 * achievement progress in ProgressStore, and also through GameHelper when signed in.
 */
package com.alvenor.hexchest.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.BaseActivity;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.tasks.Upgrade;
import com.alvenor.hexchest.views.ToastHelper;

import java.util.Locale;

/**
 * One adapter instance is the click listener for every row, so onClick learns which upgrade was
 * tapped only from the tags set on the clicked view.
 */
public class UpgradeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used for inflating rows, looking up strings and resources, showing toasts and checking
     * sign-in.
     */
    private BaseActivity activity;

    public UpgradeAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Read from GameState on every call, so positions index the same list that
        // onBindViewHolder and onClick use.
        return GameState.getInstance().getUpgrades().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        View item_layout = LayoutInflater.from(activity)
                .inflate(R.layout.element_upgrade, parent, false);
        return new ViewHolder(item_layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // inflate game upgrade model
        Upgrade upgrade = GameState.getInstance().getUpgrades().get(position);
        // Only the non-rank branch displays this cost; the rank branch ignores it.
        double upgradeCost = GameHelper.upgradePrice(upgrade);
        // Completed means the level equals the maximum exactly; onClick uses >= to refuse further
        // purchases.
        boolean upgradeCompleted = upgrade.getLevel() == upgrade.getMaxLevel();

        viewHolder.name.setText(upgrade.getTitle(activity));
        // A maxed upgrade shows its current bonus; otherwise the next level's. Example: level
        // 2, effect 5 per level gives "15.00". Locale.ENGLISH keeps a dot as the decimal separator.
        if (upgrade.getLevel() >= upgrade.getMaxLevel())
            viewHolder.description.setText(activity.getString(upgrade.getDescriptionId(activity), String.format(Locale.ENGLISH, "%.2f", upgrade.getLevel() * upgrade.getEffectPerLevel())));
        else
            viewHolder.description.setText(activity.getString(upgrade.getDescriptionId(activity), String.format(Locale.ENGLISH, "%.2f", (upgrade.getLevel() + 1) * upgrade.getEffectPerLevel())));
        // This overrides the text set just above with a three-level offset. Example: level 0,
        // effect 0.5 per level gives (0+3+1)*0.5 = "2.00".
        if (upgrade.getKey().equalsIgnoreCase("upgrade_gold_multiplier")) {
            if (upgrade.getLevel() >= upgrade.getMaxLevel())
                viewHolder.description.setText(activity.getString(upgrade.getDescriptionId(activity), String.format(Locale.ENGLISH, "%.2f", (upgrade.getLevel() + 3) * upgrade.getEffectPerLevel())));
            else
                viewHolder.description.setText(activity.getString(upgrade.getDescriptionId(activity), String.format(Locale.ENGLISH, "%.2f", (upgrade.getLevel() + 3 + 1) * upgrade.getEffectPerLevel())));
        }
        viewHolder.level.setText(activity.getString(R.string.upgrade_level_current_max, upgrade.getLevel(), upgrade.getMaxLevel()));

        if(upgrade.getCurrency() == 5) { // Currency type 5 is a rank: show the required rank instead of a price
            // The rank string name is base price plus level. Example: base 3, level 2 gives
            // "profile_ranking_rank_5".
            viewHolder.rank.setText(activity.getResources().getIdentifier("profile_ranking_rank_" + (upgrade.getBasePrice() + upgrade.getLevel()), "string", activity.getPackageName()));
            // For rank rows the price text mirrors the rank, and INVISIBLE keeps the price and
            // icon space in the layout, whereas the other branch makes the rank GONE.
            viewHolder.price.setText(viewHolder.rank.getText());
            viewHolder.price.setVisibility(View.INVISIBLE);
            viewHolder.currency.setVisibility(View.INVISIBLE);
            viewHolder.rank.setVisibility(View.VISIBLE);
        } else {
            // The same gold formatter is used whatever currency the icon shows.
            viewHolder.price.setText(GameHelper.formatGold(upgradeCost));

            // currency icon
            viewHolder.currency.setImageResource(GameHelper.currencyIcon(upgrade.getCurrency()));

            viewHolder.price.setVisibility(View.VISIBLE);
            viewHolder.currency.setVisibility(View.VISIBLE);
            viewHolder.rank.setVisibility(View.GONE);
        }

        // inflate upgrade image or use default
        int iconId = activity.getResources().getIdentifier("ic_" + upgrade.getKey(), "drawable", activity.getPackageName());
        // getIdentifier returns 0 when no drawable matches, so an upgrade with no "ic_" plus key
        // drawable shows the chest icon.
        if(iconId != 0)
            viewHolder.icon.setImageResource(iconId);
        else
            viewHolder.icon.setImageResource(R.drawable.ic_item_chest);

        // hide the price of a completed upgrade and color its level
        if (upgradeCompleted) {
            // A completed row hides all three cost views, overriding the visibility chosen in the
            // currency branch above.
            viewHolder.price.setVisibility(View.GONE);
            viewHolder.currency.setVisibility(View.GONE);
            viewHolder.rank.setVisibility(View.GONE);
            // Both branches set the level color because holders are recycled, and a row would
            // otherwise keep the completed color from an earlier upgrade.
            viewHolder.level.setTextColor(ContextCompat.getColor(activity, R.color.hextech_completed));
        } else {
            // Rank-priced rows keep the visibility the currency branch gave them; only price and
            // icon are restored here.
            if(upgrade.getCurrency() != 5)
                viewHolder.price.setVisibility(View.VISIBLE);
            if(upgrade.getCurrency() != 5)
                viewHolder.currency.setVisibility(View.VISIBLE);
            viewHolder.level.setTextColor(ContextCompat.getColor(activity, R.color.hextech_text_normal));
        }

        // save index on recycler view and click
        // listener
        viewHolder.root.setTag(upgrade);
        // The position is stored under a resource-id key so it does not replace the plain tag
        // holding the Upgrade, and onClick reads both.
        viewHolder.root.setTag(R.id.element_upgrade, position);
        viewHolder.root.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This is the same Upgrade object held in the GameState list, so the level change below is
        // seen by the next bind.
        Upgrade upgrade = (Upgrade) view.getTag();

        // Guards against buying past the maximum even if the row was bound before the last level
        // was reached.
        if(upgrade.getLevel() >= upgrade.getMaxLevel())
            return;

        // A required upgrade blocks the purchase only if GameState finds it and it is not yet
        // maxed; a key that finds nothing lets the purchase go ahead.
        if(upgrade.getRequiredUpgrade() != null && GameState.getInstance().findUpgrade(upgrade.getRequiredUpgrade()) != null) {
            Upgrade requiredUpgrade = GameState.getInstance().findUpgrade(upgrade.getRequiredUpgrade());
            if(requiredUpgrade.getLevel() < requiredUpgrade.getMaxLevel()) {
                ToastHelper.showToast(activity, activity.getString(R.string.upgrade_required_previous, requiredUpgrade.getTitle(activity)), Toast.LENGTH_LONG);
                return;
            }
        }

        double total = GameHelper.upgradePrice(upgrade);
        if(upgrade.getCurrency() == 5) { // Rank-priced upgrades only check the rank, nothing is spent
            // The threshold is the same base price plus level shown as the required rank in
            // onBindViewHolder.
            if(!GameState.getInstance().canAfford(upgrade.getCurrency(), upgrade.getBasePrice() + upgrade.getLevel())) {
                ToastHelper.show(activity, R.string.upgrade_rank_not_enough, Toast.LENGTH_LONG);
                return;
            }
        } else {
            // The cast truncates, so a price of 149.9 is checked and spent as 149.
            if (!GameState.getInstance().canAfford(upgrade.getCurrency(), (int) total)) {
                ToastHelper.showToast(activity, activity.getString(R.string.common_not_enough_currency, GameHelper.currencyName(activity, upgrade.getCurrency())), Toast.LENGTH_SHORT);
                return;
            }

            // complete operation
            GameState.getInstance().spendResource(upgrade.getCurrency(), (int) total);
        }
        // Runs for both rank-priced and currency-priced upgrades, after any spending.
        upgrade.incrementLevel();
        upgrade.resetClaimed();

        // level-up feedback
        new SoundPlayer().play(activity, R.raw.sfx_upgrade_levelup);
        GameHelper.vibrate(activity, 50L);

        // update recycler view
        notifyItemChanged((Integer) view.getTag(R.id.element_upgrade));

        // The local flag is set on the first purchase whether or not the player is signed in, so
        // the remote unlock is only attempted on that one call.
        if (!ProgressStore.getInstance().isFlagSet(activity.getString(R.string.achievement_your_first_upgrade))) {
            ProgressStore.getInstance().unlock(activity.getString(R.string.achievement_your_first_upgrade), true);
            if (activity.isSignedIn()) {
                GameHelper.unlockAchievement(activity, activity.getString(R.string.achievement_your_first_upgrade));
            }
        }
        // Each purchase adds one to both counters locally, and mirrors the increment remotely only
        // while signed in.
        ProgressStore.getInstance().addCount(activity.getString(R.string.achievement_not_enough), 1);
        ProgressStore.getInstance().addCount(activity.getString(R.string.achievement_glorious_evolution), 1);
        if (activity.isSignedIn()){
            GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_not_enough), 1);
            GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_glorious_evolution), 1);
        }
    }

    /**
     * Looks up the row views once per inflated layout so each bind only sets their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // declare ui elements here
        RelativeLayout root;
        ImageView icon;
        TextView name;
        TextView description;
        TextView level;
        ImageView currency;
        TextView price;
        TextView rank;

        ViewHolder(View itemView) {
            super(itemView);

            // initialize ui elements
            root = itemView.findViewById(R.id.element_upgrade);
            icon = itemView.findViewById(R.id.element_upgrade_icon);
            name = itemView.findViewById(R.id.element_upgrade_name);
            description = itemView.findViewById(R.id.element_upgrade_desc);
            level = itemView.findViewById(R.id.element_upgrade_level);
            price = itemView.findViewById(R.id.element_upgrade_price);
            rank = itemView.findViewById(R.id.element_upgrade_rank);
            currency = itemView.findViewById(R.id.element_upgrade_currency);
        }
    }
}
