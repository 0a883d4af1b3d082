/*
 * Runs the chest screen, where a tap on the chest button does one of three things. It confirms a
 * disenchant of the shards selected on the current tab, or reopens the forge, or builds a dialog
 * that plays chest videos and then rolls loot. openChests spends one chest or up to ten, builds a
 * grouped loot list and hands it to showLootOverlay. addToForge queues three counters of one kind,
 * and the forge button consumes them while finishForge grants an unowned item and shows it through
 * showUpgradeOverlay, which can chain a rank promotion dialog. The busy and openInProgress flags,
 * the forgeItems list and the static rankLevel are shared across these listeners, and the
 * GameState, GameStats and ProgressStore singletons hold every count they read or change.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.adapters.ChestOpenAdapter;
import com.alvenor.hexchest.adapters.LootAdapter;
import com.alvenor.hexchest.adapters.OpenLootFragment;
import com.alvenor.hexchest.audio.DrawableImageGetter;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data.item.Badge;
import com.alvenor.hexchest.data.item.BadgeCounter;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data.item.Label;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data.item.Reward;
import com.alvenor.hexchest.data.item.RewardCounter;
import com.alvenor.hexchest.views.ForgeOverlayLayout;
import com.alvenor.hexchest.views.ToastHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class OpenActivity extends BaseActivity {

    @BindView(R.id.toolbar_action_left)
    ImageView actionLeft;
    @BindView(R.id.toolbar_action_right)
    ImageView actionRight;
    @BindView(R.id.open_action)
    ImageView mOpenAction;
    @BindView(R.id.toolbar_gold)
    TextView toolbarGold;

    @BindView(R.id.info_chests)
    TextView mInfoChests;
    @BindView(R.id.info_keys)
    TextView mInfoKeys;
    @BindView(R.id.info_essence_orange)
    TextView mInfoEssenceOrange;
    @BindView(R.id.info_essence_blue)
    TextView mInfoEssenceBlue;

    /**
     * These overlay views are shared by showLootOverlay and showUpgradeOverlay. Each call rewrites
     * the icon, the texts and the border visibility, so any view a branch leaves untouched keeps
     * whatever the previous entry set.
     */
    @BindView(R.id.loot_overlay_layout)
    RelativeLayout mChestOpenOverlay;
    @BindView(R.id.loot_overlay_icon_background)
    ImageView mChestOpenOverlayIconBackground;
    @BindView(R.id.loot_overlay_icon_border)
    ImageView mChestOpenOverlayIconBorder;
    @BindView(R.id.loot_overlay_icon)
    ImageView mChestOpenOverlayIcon;
    @BindView(R.id.loot_overlay_icon_border_rarity)
    ImageView mChestOpenOverlayIconBorderRarity;
    @BindView(R.id.loot_overlay_icon_legacy)
    ImageView mChestOpenOverlayIconLegacy;
    @BindView(R.id.loot_overlay_button_addloot)
    Button mChestOpenOverlayAddLoot;
    @BindView(R.id.loot_overlay_text_name)
    TextView mChestOpenOverlayName;
    @BindView(R.id.loot_overlay_text_rarity)
    TextView mChestOpenOverlayRarity;
    /**
     * onCreate gives mShardsTabPager a LootPagerAdapter, and several listeners cast the pager's
     * adapter back to that type. mShardsTabs is attached to this pager.
     */
    @BindView(R.id.shards_tabs)
    PagerSlidingTabStrip mShardsTabs;
    @BindView(R.id.shards_tab_pager)
    ViewPager mShardsTabPager;

    /**
     * The open dialog views are replaced each time openActionListener builds a dialog, so
     * openButtonListener and showChestAppear always act on the most recently inflated one.
     */
    VideoView openVideo;
    Button openButton;
    Button openMultiButton;
    Button forgeButton;
    Button forgeClearButton;
    Spinner upgradeSpinner;
    ImageView openCloseImage;
    ImageView openImage;
    ImageView openHelpImage;
    /**
     * These forge views are looked up only when showForgeDialog builds a new dialog. They stay in
     * use while forgeDialog is reused and are replaced once forgeDialog is set back to null.
     */
    ImageView forgeCloseImage;
    ForgeOverlayLayout forgeOverlay;
    /**
     * openDialog is hidden rather than dismissed once a chest is opened. forgeDialog is null
     * whenever no forge dialog exists, and showForgeDialog uses that to decide whether to build
     * one.
     */
    AlertDialog openDialog, forgeDialog, rankDialog;
    ImageView forgeImage;
    VideoView forgeVideo;
    /**
     * A new adapter is made with each open dialog. In the spinner listener, position 0 means no
     * upgrade.
     */
    private ChestOpenAdapter upgradeAdapter;
    /**
     * Holds at most three LabelCounter, RewardCounter, BadgeCounter or IconCounter objects of one
     * kind, in the order they were added. The same counter may appear more than once, with its
     * forge count raised each time. Every place that empties this list resets each counter's forge
     * count to zero first.
     */
    ArrayList<Object> forgeItems = new ArrayList<>();
    /**
     * Set when an open or forge animation starts, so repeated taps on the dialog buttons are
     * ignored. It is cleared by showChestAppear and when showForgeDialog builds a new dialog.
     */
    private boolean busy = false;
    /**
     * Set when the chest button starts an open or forge dialog, so a second tap cannot stack
     * another dialog. The open dialog's close button and back key clear it, and so do the forge
     * dialog's close, back and clear handlers.
     */
    private boolean openInProgress = false;
    /**
     * Empty means no upgrade. Otherwise it is the item key passed to getItemCount and reduceTimedCounter.
     */
    private String selectedUpgrade = "";

    /**
     * Static, so it outlives any single instance of this activity. updateRank sets it from
     * GameHelper.currentRank, and showUpgradeOverlay compares it with the current rank.
     */
    private static int rankLevel;
    static int lootShownSinceAd = 0;

    /**
     * shakeAnimation bobs the chest button while it is idle, and slideAnimation moves it up and
     * out of sight when the open dialog appears. onCreate builds both.
     */
    TranslateAnimation shakeAnimation;
    TranslateAnimation slideAnimation;

    /**
     * Gives anonymous listeners a final reference to the enclosing activity. openActionListener is
     * one of them and passes itself to TutorialClickListener.
     */
    abstract class OpenClickListener implements View.OnClickListener {
        final OpenActivity activity = OpenActivity.this;
    }

    /**
     * Handles taps on the chest button. A shard selection on the current tab leads to a disenchant
     * confirmation. Otherwise the tap opens the forge when items are queued, or builds a fresh
     * open dialog, wires its spinner, buttons and close paths, and starts the chest-appear
     * sequence.
     */
    private View.OnClickListener openActionListener = new OpenClickListener() {
        @Override
        public void onClick(View v) {
            // Reaches the adapter of the fragment on the visible tab. getItem returns the instance
            // LootPagerAdapter built in its constructor, not a new fragment.
            LootAdapter shardAdapter = ((OpenLootFragment) ((LootPagerAdapter) mShardsTabPager.getAdapter()).getItem(mShardsTabPager.getCurrentItem())).adapter;
            // A shard selection turns the tap into a disenchant only while the forge is empty.
            // With forge items queued, the tap goes to the forge through the else branch.
            if (shardAdapter.hasSelection() && !hasForgeItems()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OpenActivity.this);
                builder.setTitle(R.string.open_chest_disenchant_multi_title);
                // The message takes the number selected, their total value and a currency name:
                // blue essence when isNotSkinSelection is true, orange essence otherwise.
                builder.setMessage(getString(R.string.open_chest_disenchant_multi_desc, shardAdapter.getSelectedCount(), shardAdapter.getSelectedValue(), shardAdapter.isNotSkinSelection() ? getString(R.string.common_currency_essence_blue) : getString(R.string.common_currency_essence_orange)));
                builder.setPositiveButton(R.string.open_chest_disenchant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the disenchant the button goes back to the chest image, the same
                        // image onPageSelected shows for a tab with no selection.
                        shardAdapter.disenchantSelected();
                        new SoundPlayer().play(OpenActivity.this, R.raw.sfx_shard_disenchant);
                        mOpenAction.setImageResource(R.drawable.tap_chest);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            } else {
                // Stops a second dialog while one is already up. The close button, the back key
                // and the forge handlers set this flag back to false.
                if (openInProgress) return;
                openInProgress = true;
                if (hasForgeItems()) {
                    showForgeDialog();
                } else {
                    // The slide ends by setting the chest button GONE. The close paths below then
                    // restart it with a fade combined with the shake.
                    mOpenAction.startAnimation(slideAnimation);
                    View view = View.inflate(OpenActivity.this, R.layout.dialog_open, null);
                    openVideo = (VideoView) view.findViewById(R.id.dialog_open_video);
                    openButton = (Button) view.findViewById(R.id.dialog_open_button);
                    openMultiButton = (Button) view.findViewById(R.id.dialog_openmulti_button);
                    openCloseImage = (ImageView) view.findViewById(R.id.dialog_open_close);
                    openHelpImage = (ImageView) view.findViewById(R.id.dialog_open_help);
                    upgradeSpinner = (Spinner) view.findViewById(R.id.dialog_open_upgrade_spinner);
                    openImage = (ImageView) view.findViewById(R.id.dialog_open_image);
                    // At most ten chests are opened at once
                    int multiOpenCount = Math.min(GameState.getInstance().getGems(), GameState.getInstance().getTokens());
                    if (multiOpenCount > 10) multiOpenCount = 10;
                    // The multi button appears only when both counts allow two or more chests. For
                    // example, counts of 7 and 3 give a button for 3, and counts of 25 and 40 give
                    // a button for 10.
                    if (multiOpenCount > 1) {
                        openMultiButton.setText(getString(R.string.open_chest_multi, multiOpenCount));
                    } else {
                        openMultiButton.setVisibility(View.GONE);
                    }
                    // A new adapter for each dialog means the spinner starts at position 0, which
                    // is no upgrade.
                    upgradeAdapter = new ChestOpenAdapter(OpenActivity.this, R.layout.element_chest_open_upgrade);
                    upgradeSpinner.setAdapter(upgradeAdapter);
                    upgradeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Picking an upgrade the player holds none of shows a toast and sets
                            // the spinner back to position 0. Position 0 itself clears
                            // selectedUpgrade.
                            if (position > 0) {
                                String itemKey = upgradeAdapter.getItem(position);
                                if (GameState.getInstance().getItemCount(itemKey) > 0) {
                                    selectedUpgrade = itemKey;
                                } else {
                                    ToastHelper.showToast(OpenActivity.this, getString(R.string.common_not_enough_currency, upgradeAdapter.getShopItemName(itemKey)), 1);
                                    upgradeSpinner.setSelection(0);
                                }
                            } else {
                                selectedUpgrade = "";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // The dialog is not cancelable, so the back key reaches only the key listener
                    // below.
                    AlertDialog.Builder builder = new AlertDialog.Builder(OpenActivity.this);
                    builder.setView(view);
                    builder.setCancelable(false);
                    builder.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Acting only on ACTION_UP ignores the matching ACTION_DOWN, so one
                            // press that is not cancelled closes the dialog once.
                            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                                // Closing brings the chest button back with a 400 ms fade combined
                                // with the idle shake, dismisses the dialog and allows a new open.
                                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                                fadeIn.setDuration(400);
                                AnimationSet set = new AnimationSet(false);
                                set.addAnimation(fadeIn);
                                set.addAnimation(shakeAnimation);
                                mOpenAction.startAnimation(set);
                                openDialog.dismiss();
                                openInProgress = false;
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    openDialog = builder.create();
                    // Runs the same close steps as the back key. onResume also fires this listener
                    // through callOnClick.
                    openCloseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setDuration(400);
                            AnimationSet set = new AnimationSet(false);
                            set.addAnimation(fadeIn);
                            set.addAnimation(shakeAnimation);
                            mOpenAction.startAnimation(set);
                            openDialog.dismiss();
                            openInProgress = false;
                        }
                    });
                    openHelpImage.setOnClickListener(new TutorialClickListener(this));
                    // showChestAppear reads openVideo, openImage, upgradeSpinner and
                    // upgradeAdapter, so it runs only after they are all assigned above.
                    showChestAppear(OpenActivity.this);
                    openButton.setOnClickListener(openButtonListener);
                    openMultiButton.setOnClickListener(openButtonListener);
                    openDialog.show();
                    // A dimAmount of 0 leaves the screen behind the dialog at full brightness. The
                    // same step follows the forge and rank dialogs.
                    WindowManager.LayoutParams params = openDialog.getWindow().getAttributes();
                    if (params != null) {
                        params.dimAmount = 0;
                        openDialog.getWindow().setAttributes(params);
                    }
                    // The chest tutorial appears the first time the open dialog is shown, and its
                    // only button adds one to each of getGems and getTokens. The flag is written
                    // right after show, so the tutorial does not appear a second time even if the
                    // app stops before the button is pressed.
                    if (PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getBoolean("PREF_SHOW_TUTORIAL_OPEN_CHEST", true)) {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(OpenActivity.this);
                        builder2.setMessage(Html.fromHtml(getString(R.string.tutorial_chest), new DrawableImageGetter(OpenActivity.this), null));
                        builder2.setPositiveButton(R.string.tutorial_understood, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GameState.getInstance().addGems(1);
                                GameState.getInstance().addTokens(1);
                            }
                        });
                        builder2.setCancelable(false);
                        builder2.show();
                        PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).edit().putBoolean("PREF_SHOW_TUTORIAL_OPEN_CHEST", false).apply();
                    }
                }
            }
        }
    };
    /**
     * Shared by the single and multi open buttons, with the view id choosing between one chest and
     * up to ten. It checks the counts and the upgrade, hides the dialog controls, then spends the
     * chests and calls openChests. With animation on this happens after the open video ends, and
     * with it off at once.
     */
    private View.OnClickListener openButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Ignored while busy, so a second tap during the opening video has no effect.
            if (!busy) {
                // Both counts must be above zero, and a single open spends one of each.
                if (GameState.getInstance().getGems() > 0 && GameState.getInstance().getTokens() > 0) {
                    // A chosen upgrade needs at least one held. Otherwise the toast names it and
                    // the spinner returns to no upgrade.
                    if (selectedUpgrade.isEmpty() || GameState.getInstance().getItemCount(selectedUpgrade) > 0) {
                        // Upgrades apply only to single opens, and openChests also drops the
                        // upgrade when its count is above one.
                        if (view.getId() == R.id.dialog_openmulti_button && !selectedUpgrade.isEmpty()) {
                            ToastHelper.show(OpenActivity.this, R.string.open_chest_openmulti_noupgrade, 1);
                            return;
                        }
                        // From here on the dialog controls are hidden, and busy stays true until
                        // showChestAppear resets it.
                        busy = true;
                        openCloseImage.setVisibility(View.GONE);
                        openHelpImage.setVisibility(View.GONE);
                        openButton.setVisibility(View.GONE);
                        openMultiButton.setVisibility(View.GONE);
                        upgradeSpinner.setVisibility(View.GONE);
                        // With animation on, the chest-open video plays and the counts are spent
                        // only when it completes. With it off, the same steps run at once in the
                        // else branch.
                        if (PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getBoolean("ENABLE_ANIMATION", true)) {
                            openVideo.stopPlayback();
                            // An android.resource URI made of the package name and the raw
                            // resource id lets VideoView play a video bundled with the app.
                            openVideo.setVideoURI(Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/").append(R.raw.chest_open).toString()));
                            openVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.setLooping(false);
                                    mp.start();
                                    new SoundPlayer().play(OpenActivity.this, R.raw.sfx_chest_open);
                                    GameHelper.vibrate(getApplicationContext(), 250L);
                                }
                            });
                            openVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The dialog is hidden, not dismissed, so its views stay in
                                    // place.
                                    openDialog.hide();
                                    if (view.getId() == R.id.dialog_openmulti_button) {
                                        // The multi count is worked out again here from the
                                        // current counts, with the same cap of ten, rather than
                                        // taken from the button text.
                                        int multiOpenCount = Math.min(GameState.getInstance().getGems(), GameState.getInstance().getTokens());
                                        if (multiOpenCount > 10) multiOpenCount = 10;
                                        // removeChests and removeKeys take the same count that
                                        // openChests then rolls.
                                        GameState.getInstance().removeChests(multiOpenCount);
                                        GameState.getInstance().removeKeys(multiOpenCount);
                                        openChests(OpenActivity.this, multiOpenCount);
                                    } else {
                                        GameState.getInstance().removeChests(1);
                                        GameState.getInstance().removeKeys(1);
                                        openChests(OpenActivity.this, 1);
                                    }
                                }
                            });
                        } else {
                            // Without animation, the sound and vibration stand in for the video,
                            // and the chest opens immediately.
                            new SoundPlayer().play(OpenActivity.this, R.raw.sfx_chest_open);
                            GameHelper.vibrate(getApplicationContext(), 250L);
                            openDialog.hide();
                            if (view.getId() == R.id.dialog_openmulti_button) {
                                int multiOpenCount = Math.min(GameState.getInstance().getGems(), GameState.getInstance().getTokens());
                                if (multiOpenCount > 10) multiOpenCount = 10;
                                GameState.getInstance().removeChests(multiOpenCount);
                                GameState.getInstance().removeKeys(multiOpenCount);
                                openChests(OpenActivity.this, multiOpenCount);
                            } else {
                                GameState.getInstance().removeChests(1);
                                GameState.getInstance().removeKeys(1);
                                openChests(OpenActivity.this, 1);
                            }
                        }
                    } else {
                        ToastHelper.showToast(OpenActivity.this, getString(R.string.common_not_enough_currency, ((ChestOpenAdapter) upgradeSpinner.getAdapter()).getShopItemName(selectedUpgrade)), 1);
                        upgradeSpinner.setSelection(0);
                    }
                } else {
                    ToastHelper.show(OpenActivity.this, R.string.open_chest_not_enough, 1);
                }
            }
        }
    };
    /**
     * Runs the forge once three items of one kind are queued and the player still owns fewer of
     * that kind than its catalogue list holds. It then grants the result and consumes the three
     * inputs.
     */
    private View.OnClickListener forgeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing runs while busy, and fewer than three items only shows the add hint.
            if (!busy) {
                if (forgeItems.size() < 3) {
                    ToastHelper.showToast(OpenActivity.this, getString(R.string.open_chest_forge_add), 1);
                } else {
                    // The first item's class gives the kind, since addToForge keeps all three of
                    // one kind. finishForge redraws until hasEntry is false, so these checks stop
                    // the forge once the owned count has reached the catalogue list size.
                    if (forgeItems.get(0) instanceof LabelCounter && GameState.getInstance().getChampions().size() >= GameApplication.champions.size()) {
                        ToastHelper.showToast(OpenActivity.this, getString(R.string.open_chest_forge_completed, getString(R.string.open_chest_loot_champion)), 0);
                    } else if (forgeItems.get(0) instanceof RewardCounter && GameState.getInstance().getSkins().size() >= GameApplication.skins.size()) {
                        ToastHelper.showToast(OpenActivity.this, getString(R.string.open_chest_forge_completed, getString(R.string.open_chest_loot_skin)), 0);
                    } else if (forgeItems.get(0) instanceof BadgeCounter && GameState.getInstance().getWards().size() >= GameApplication.wards.size()) {
                        ToastHelper.showToast(OpenActivity.this, getString(R.string.open_chest_forge_completed, getString(R.string.open_chest_loot_ward)), 0);
                    } else if (forgeItems.get(0) instanceof IconCounter && GameState.getInstance().getIcons().size() >= GameApplication.icons.size()) {
                        ToastHelper.showToast(OpenActivity.this, getString(R.string.open_chest_forge_completed, getString(R.string.open_chest_loot_icon)), 0);
                    } else {
                        // busy stays true until showForgeDialog builds a fresh dialog, because the
                        // current one is dismissed and set to null after forging.
                        busy = true;
                        forgeCloseImage.setVisibility(View.GONE);
                        forgeButton.setVisibility(View.GONE);
                        forgeClearButton.setVisibility(View.GONE);
                        // With animation on, the forge video plays and the item overlay is hidden
                        // when it starts. The forge result is applied when the video ends.
                        if (PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getBoolean("ENABLE_ANIMATION", true)) {
                            forgeVideo.stopPlayback();
                            forgeVideo.setVideoURI(Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/").append(R.raw.forge_start).toString()));
                            forgeVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.setLooping(false);
                                    mp.start();
                                    new SoundPlayer().play(OpenActivity.this, R.raw.sfx_forge_begin);
                                    GameHelper.vibrate(getApplicationContext(), 250L);
                                    forgeOverlay.setVisibility(View.GONE);
                                }
                            });
                            forgeVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The dialog is thrown away, so the next forge builds a new
                                    // one.
                                    forgeDialog.dismiss();
                                    forgeDialog = null;
                                    mOpenAction.setImageResource(R.drawable.tap_chest);
                                    // finishForge reads forgeItems for the kind and for the rarity
                                    // checks, so it must run before the list is cleared below. It
                                    // also adds the forged item to GameState before the three
                                    // inputs are removed.
                                    finishForge(OpenActivity.this);
                                    // Forge counts go back to zero first, then each input is taken
                                    // out of GameState by the call for its kind. An object queued
                                    // twice is removed twice.
                                    for (Object item : forgeItems) {
                                        if (item instanceof LabelCounter) {
                                            ((LabelCounter) item).setForgeCount(0);
                                        } else if (item instanceof RewardCounter) {
                                            ((RewardCounter) item).setForgeCount(0);
                                        } else if (item instanceof BadgeCounter) {
                                            ((BadgeCounter) item).setForgeCount(0);
                                        } else if (item instanceof IconCounter) {
                                            ((IconCounter) item).setForgeCount(0);
                                        }
                                    }
                                    for (Object item : forgeItems) {
                                        if (item instanceof LabelCounter) {
                                            GameState.getInstance().consumeItem((LabelCounter) item);
                                        } else if (item instanceof RewardCounter) {
                                            GameState.getInstance().removeCompanion((RewardCounter) item);
                                        } else if (item instanceof BadgeCounter) {
                                            GameState.getInstance().removeBuilding((BadgeCounter) item);
                                        } else if (item instanceof IconCounter) {
                                            GameState.getInstance().removeWorker((IconCounter) item);
                                        }
                                    }
                                    // Clearing the list and refreshing the tabs shows the new
                                    // counts, and hasForgeItems turns false so the chest button
                                    // opens chests again.
                                    forgeItems.clear();
                                    refreshShardTabs();
                                }
                            });
                        } else {
                            // Without animation, the completion steps run at once in the same
                            // order.
                            GameHelper.vibrate(getApplicationContext(), 250L);
                            forgeOverlay.setVisibility(View.GONE);
                            forgeDialog.dismiss();
                            forgeDialog = null;
                            mOpenAction.setImageResource(R.drawable.tap_chest);
                            finishForge(OpenActivity.this);
                            for (Object item : forgeItems) {
                                if (item instanceof LabelCounter) {
                                    ((LabelCounter) item).setForgeCount(0);
                                } else if (item instanceof RewardCounter) {
                                    ((RewardCounter) item).setForgeCount(0);
                                } else if (item instanceof BadgeCounter) {
                                    ((BadgeCounter) item).setForgeCount(0);
                                } else if (item instanceof IconCounter) {
                                    ((IconCounter) item).setForgeCount(0);
                                }
                            }
                            for (Object item : forgeItems) {
                                if (item instanceof LabelCounter) {
                                    GameState.getInstance().consumeItem((LabelCounter) item);
                                } else if (item instanceof RewardCounter) {
                                    GameState.getInstance().removeCompanion((RewardCounter) item);
                                } else if (item instanceof BadgeCounter) {
                                    GameState.getInstance().removeBuilding((BadgeCounter) item);
                                } else if (item instanceof IconCounter) {
                                    GameState.getInstance().removeWorker((IconCounter) item);
                                }
                            }
                            forgeItems.clear();
                            refreshShardTabs();
                        }
                    }
                }
            }
        }
    };

    /**
     * Gets the open dialog ready for a chest. It clears busy and drops an upgrade the player no
     * longer holds. It then plays the chest-appear video, or shows the still image with its sound,
     * and works on the views of the most recently built open dialog.
     */
    static void showChestAppear(final OpenActivity parent) {
        parent.busy = false;
        // Checks the key at the spinner's current position. When none is held, the selection and
        // selectedUpgrade both go back to no upgrade.
        if (GameState.getInstance().getItemCount(parent.upgradeAdapter.getItem(parent.upgradeSpinner.getSelectedItemPosition())) <= 0) {
            parent.upgradeSpinner.setSelection(0);
            parent.selectedUpgrade = "";
        }
        // Makes the spinner redraw its rows from the adapter, since the counts may have changed
        // since the last open.
        parent.upgradeAdapter.notifyDataSetChanged();
        // With animation on, the still image is hidden and the two listeners, each given this
        // activity, take over the video.
        if (PreferenceManager.getDefaultSharedPreferences(parent).getBoolean("ENABLE_ANIMATION", true)) {
            parent.openImage.setVisibility(View.GONE);
            parent.openVideo.setVideoURI(Uri.parse("android.resource://" + parent.getPackageName() + "/" + R.raw.chest_appear));
            parent.openVideo.setOnPreparedListener(new ChestAppearPreparedListener(parent));
            parent.openVideo.setOnCompletionListener(new ChestIdleCompletionListener(parent));
        } else {
            parent.openVideo.setVisibility(View.INVISIBLE);
            parent.openImage.setVisibility(View.VISIBLE);
            new SoundPlayer().play(parent, R.raw.sfx_chest_appear);
        }
    }

    /**
     * Rolls the loot for count chests and passes the combined list to showLootOverlay at index 0
     * with first set to true. The caller removes the chests and keys before this runs. Here only
     * the upgrade is spent, and GameStats counts each opening.
     */
    static void openChests(OpenActivity parent, int count) {
        // One use of an upgrade is spent only for a single chest with a held upgrade. A count of
        // 3, or a held count of 0, clears selectedUpgrade instead, so the whole batch opens plain.
        if (count <= 1 && !parent.selectedUpgrade.isEmpty() && GameState.getInstance().getItemCount(parent.selectedUpgrade) > 0) {
            GameState.getInstance().reduceTimedCounter(parent.selectedUpgrade, 1);
        } else parent.selectedUpgrade = "";
        // The unique branch below can clear this local copy without touching the field. Once
        // cleared, it stays cleared for the later chests of this call.
        String selectedUpgrade = parent.selectedUpgrade;
        ArrayList<Object> loot = new ArrayList<>();

        int gemstones = 0;
        int chestFragments = 0;
        int keyFragments = 0;
        int essenceBlue = 0;
        int essenceOrange = 0;

        // Each kind is gathered in its own list, so the result comes out grouped by kind whatever
        // order the rolls came in.
        ArrayList<Label> tmpLabel = new ArrayList<>();
        ArrayList<Reward> tmpReward = new ArrayList<>();
        ArrayList<Badge> tmpBadge = new ArrayList<>();
        ArrayList<IconInfo> tmpIcon = new ArrayList<>();

        // Each pass opens one chest. Multiplying the clock by i + 5 gives each chest of a batch a
        // different seed even within one millisecond.
        for (int i = 0; i < count; i++) {
            // A single roll picks the kind of loot. Below 0.3 gives a label, 0.3 to 0.5 gives a
            // badge (the "ward" flag), and the rest gives a skin Reward from skins. That is
            // about 30%, 20% and 50%. The ward upgrade forces the badge, and the epic and
            // legendary upgrades force the skin.
            double rand = new Random(System.currentTimeMillis() * (i + 5)).nextDouble();
            boolean label = rand < 0.3 && !selectedUpgrade.equalsIgnoreCase("loot_open_epic") && !selectedUpgrade.equalsIgnoreCase("loot_open_legendary") && !selectedUpgrade.equalsIgnoreCase("loot_open_ward");
            // && binds tighter than ||, so the ward upgrade sets ward whatever the roll, while
            // epic and legendary clear it. label and ward are both true for rolls below 0.3, and
            // the label branch is tested first, so the label wins. For example, a roll of 0.42
            // with no upgrade gives label false and ward true.
            boolean ward = rand < 0.5 && !selectedUpgrade.equalsIgnoreCase("loot_open_epic") && !selectedUpgrade.equalsIgnoreCase("loot_open_legendary") || selectedUpgrade.equalsIgnoreCase("loot_open_ward");

            // The unique upgrade steers kinds away from full collections. A label is dropped when
            // the owned champions reach the list size, and forced on when every skin is owned but
            // champions are not; wards follow the same rule. If neither kind is left and every
            // skin is owned, the upgrade is cleared, so the unique redraw loops run only while the
            // owned count is below the list size.
            if (selectedUpgrade.equalsIgnoreCase("loot_open_unique")) {
                if (label && GameState.getInstance().getChampions().size() >= GameApplication.champions.size()) {
                    label = false;
                } else if (GameState.getInstance().getSkins().size() >= GameApplication.skins.size() && GameState.getInstance().getChampions().size() < GameApplication.champions.size()) {
                    label = true;
                }
                if (ward && GameState.getInstance().getWards().size() >= GameApplication.wards.size()) {
                    ward = false;
                } else if (GameState.getInstance().getSkins().size() >= GameApplication.skins.size() && GameState.getInstance().getWards().size() < GameApplication.wards.size()) {
                    ward = true;
                }
                if (!label && !ward && GameState.getInstance().getSkins().size() >= GameApplication.skins.size()) {
                    selectedUpgrade = "";
                }
            }

            if (label) {
                // Each seed here is the clock times (i + 5), plus Math.random times the opened
                // count to the fourth power, cast to int. The cast clamps a large product to
                // Integer.MAX_VALUE. With an opened count of 0 the added term is 0, so the seed
                // comes from the clock and i alone, and with 10 openings the term stays below
                // 10000.
                Label randomlabel;
                // Keeps drawing until the pick is not owned, so it ends only if champions still holds
                // an unowned entry. The checks above leave labels off once the owned count reaches
                // the list size.
                if (selectedUpgrade.equalsIgnoreCase("loot_open_unique")) do
                    randomlabel = GameApplication.champions.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.champions.size()));
                while (GameState.getInstance().hasEntry(randomlabel));
                else
                    randomlabel = GameApplication.champions.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.champions.size()));
                tmpLabel.add(randomlabel);
            } else if (ward) {
                Badge randomWard;
                // Same redraw-until-unowned rule for badges from wards. It ends only while some
                // badge is unowned.
                if (selectedUpgrade.equalsIgnoreCase("loot_open_unique")) do
                    randomWard = GameApplication.wards.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.wards.size()));
                while (GameState.getInstance().hasEntry(randomWard));
                else
                    randomWard = GameApplication.wards.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.wards.size()));
                tmpBadge.add(randomWard);
            } else {
                // Rarity roll, each step with its own seed offset
                int rank = new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextDouble() >= 0.8 ? (selectedUpgrade.equalsIgnoreCase("loot_open_epic") ? 2 : 1) + (selectedUpgrade.equalsIgnoreCase("loot_open_legendary") ? 2 : 0) : new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount()) + 1).nextDouble() >= 0.8200000000000001 ? (!selectedUpgrade.equalsIgnoreCase("loot_open_legendary") ? 2 : 3) : new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount()) + 2).nextDouble() >= 0.9 ? 6 : new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount()) + 3).nextDouble() >= 0.88 ? 3 : new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount()) + 4).nextDouble() >= 0.95 ? 7 : new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount()) + 5).nextDouble() >= 0.92 ? 5 : 0;

                // The chain above tries six rolls in order, with seed offsets 0 to 5, and takes
                // the first that passes. Rolls of at least 0.8, about 0.82, 0.9, 0.88, 0.95 and
                // 0.92 give 1, 2, 6, 3, 7 and 5, and no pass gives 0. The epic upgrade turns the
                // first step into 2, and legendary turns it into 1 plus 2, which is 3; the second
                // step gives 3 for legendary. A rank of 0 is then raised to 2 for epic or 3 for
                // legendary.
                if (rank == 0) {
                    if (selectedUpgrade.equalsIgnoreCase("loot_open_epic"))
                        rank = 2;
                    if (selectedUpgrade.equalsIgnoreCase("loot_open_legendary"))
                        rank = 3;
                }
                // The unique path redraws until an unowned skin comes up and keeps whatever rarity
                // that skin has. The plain path redraws on rarity instead.
                Reward randomreward;
                if (selectedUpgrade.equalsIgnoreCase("loot_open_unique")) do
                    randomreward = GameApplication.skins.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.skins.size()));
                while (GameState.getInstance().hasEntry(randomreward));
                else do {
                    // The plain path redraws until the rarity equals the rolled rank. It ends only
                    // if skins holds at least one skin of that rank.
                    randomreward = GameApplication.skins.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.skins.size()));
                } while (randomreward.getRarity() != rank);
                tmpReward.add(randomreward);
            }
            // An icon comes as a bonus in about half of all chests, independent of the main kind.
            // The unique upgrade again keeps it to unowned icons while any is left.
            if (new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 500)).nextDouble() <= 0.5) {
                IconInfo randomicon;
                // This loop checks the icon count itself, because nothing above steers icons. With
                // every icon owned, it falls back to a plain draw.
                if (selectedUpgrade.equalsIgnoreCase("loot_open_unique") && GameState.getInstance().getIcons().size() < GameApplication.icons.size()) do
                    randomicon = GameApplication.icons.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.icons.size()));
                while (GameState.getInstance().hasEntry(randomicon));
                else
                    randomicon = GameApplication.icons.get(new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount() * GameStats.getInstance().getOpenedCount())).nextInt(GameApplication.icons.size()));
                tmpIcon.add(randomicon);
            }
            // About 8% per chest adds one gemstone, which is shown as LootItem type 0.
            if (new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 1)).nextDouble() >= 0.92)
                gemstones++;
            // One roll decides both fragment kinds
            double fragmentRoll = new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 2)).nextDouble();
            // Rolls of 0.9 and up give chest fragments and rolls of 0.1 and below give key fragments, so one
            // chest never yields both. Each hit is worth the held count of "loot_open_fragment"
            // plus one. For example, holding 2 gives 3 per hit.
            if (fragmentRoll >= 0.9)
                chestFragments += GameState.getInstance().getItemCount("loot_open_fragment") + 1;
            if (fragmentRoll <= 0.1)
                keyFragments += GameState.getInstance().getItemCount("loot_open_fragment") + 1;
            // Labels have a 10% chance of 11 to 40 blue essence (nextInt(30) gives 0 to 29, plus 11).
            // Skins have a 30% chance of 11 to 40 orange essence. Badges always give 21 to 100 blue essence
            // (nextInt(80) plus 21).
            if (label) {
                if (new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 3)).nextDouble() <= 0.1)
                    essenceBlue += (new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 4)).nextInt(30) + 1 + 10);
            } else if (!ward) {
                if (new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 6)).nextDouble() <= 0.3)
                    essenceOrange += (new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 7)).nextInt(30) + 1 + 10);
            } else
                essenceBlue += (new Random((System.currentTimeMillis() * (i + 5)) + (int) (Math.random() * GameStats.getInstance().getOpenedCount() + 5)).nextInt(80) + 1 + 20);
            // Counted once per chest, so the opened count that feeds the seeds grows during a
            // batch.
            GameStats.getInstance().addOpened(1);
        }

        // Order shown to the player: labels, skins, badges, icons, then chest fragment, key fragment,
        // blue essence, orange essence and gemstone totals. Currency lines appear only when their total is above zero.
        loot.addAll(tmpLabel);
        loot.addAll(tmpReward);
        loot.addAll(tmpBadge);
        loot.addAll(tmpIcon);

        // The LootItem type codes are 1 for chest fragments, 2 for key fragments, 3 for blue
        // essence, 4 for orange essence and 0 for gemstones. showLootOverlay picks its icon by the
        // same codes.
        if (chestFragments > 0) {
            LootItem chestFragmentItem = new LootItem();
            chestFragmentItem.setType(1);
            chestFragmentItem.setAmount(chestFragments);
            loot.add(chestFragmentItem);
        }
        if (keyFragments > 0) {
            LootItem keyFragmentItem = new LootItem();
            keyFragmentItem.setType(2);
            keyFragmentItem.setAmount(keyFragments);
            loot.add(keyFragmentItem);
        }
        if (essenceBlue > 0) {
            LootItem essenceBlueItem = new LootItem();
            essenceBlueItem.setType(3);
            essenceBlueItem.setAmount(essenceBlue);
            loot.add(essenceBlueItem);
        }
        if (essenceOrange > 0) {
            LootItem essenceOrangeItem = new LootItem();
            essenceOrangeItem.setType(4);
            essenceOrangeItem.setAmount(essenceOrange);
            loot.add(essenceOrangeItem);
        }
        // The gemstone line comes last, even though its type code is 0.
        if (gemstones > 0) {
            LootItem gemstoneItem = new LootItem();
            gemstoneItem.setType(0);
            gemstoneItem.setAmount(gemstones);
            loot.add(gemstoneItem);
        }
        // Only the first entry is shown here. The LootAddListener that showLootOverlay attaches
        // receives the whole list and the current position.
        parent.showLootOverlay(loot, 0, true);
    }

    /**
     * Grants the forge result. It draws an unowned item of the kind of the first queued counter
     * and unlocks the forge achievements. It then stores the rank, adds the item to GameState and
     * shows it with showUpgradeOverlay. It reads forgeItems but never clears it;
     * forgeButtonListener does that afterwards.
     */
    static void finishForge(final OpenActivity parent) {
        int forgeType = 0;
        Object forgeItem = null;
        // If the first item is none of the four counters, forgeType stays 0 and a champion is
        // drawn.
        if (parent.forgeItems.get(0) instanceof LabelCounter) {
            forgeType = 0;
        } else if (parent.forgeItems.get(0) instanceof RewardCounter) {
            forgeType = 1;
        } else if (parent.forgeItems.get(0) instanceof BadgeCounter) {
            forgeType = 2;
        } else if (parent.forgeItems.get(0) instanceof IconCounter) {
            forgeType = 3;
        }
        // The champion, ward and icon draws repeat until hasEntry is false, so each needs an
        // unowned entry. forgeButtonListener checks the owned counts before this method is
        // reached.
        if (forgeType == 0) {
            do
                forgeItem = GameApplication.champions.get(new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount())).nextInt(GameApplication.champions.size()));
            while (GameState.getInstance().hasEntry(forgeItem));
        } else if (forgeType == 1) {
            // The skin draw rolls a rank with the same thresholds as openChests but without
            // upgrades. It then tries up to 1000 skins and stops at the first one that has that
            // rarity or is unowned.
            int rank = 0;
            boolean found = false;
            do {
                // The first roll is seeded by the clock alone. The later rolls add the scaled
                // forged count and an offset from 1 to 5.
                if (new Random(System.currentTimeMillis() + 0).nextDouble() >= 0.8)
                    rank = 1;
                else if (new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount()) + 1).nextDouble() >= 0.8200000000000001)
                    rank = 2;
                else if (new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount()) + 2).nextDouble() >= 0.9)
                    rank = 6;
                else if (new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount()) + 3).nextDouble() >= 0.88)
                    rank = 3;
                else if (new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount()) + 4).nextDouble() >= 0.95)
                    rank = 7;
                else if (new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount()) + 5).nextDouble() >= 0.92)
                    rank = 5;
                int timeout = 0;
                while (timeout < 1000) {
                    timeout++;
                    // Here the added seed term scales with the try number instead of the forged
                    // count, so tries within one millisecond can still get different seeds. At
                    // timeout 1 the term is always 0.
                    forgeItem = GameApplication.skins.get(new Random(System.currentTimeMillis() + (int) (Math.random() * timeout * timeout * timeout * timeout)).nextInt(GameApplication.skins.size()));
                    if (((Reward) forgeItem).getRarity() == rank || !GameState.getInstance().hasEntry(forgeItem)) break;
                }
                if (timeout < 10000) {
                    // If the skin the loop stopped on is owned, this redraws until an unowned skin
                    // appears, whatever its rarity. The result is therefore always unowned, and it
                    // matches the rolled rank only when the stopping draw did.
                    if (GameState.getInstance().hasEntry(forgeItem)) do
                        forgeItem = GameApplication.skins.get(new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount())).nextInt(GameApplication.skins.size()));
                    while (GameState.getInstance().hasEntry(forgeItem));
                    found = true;
                }
            } while (!found);
        } else if (forgeType == 2) {
            do
                forgeItem = GameApplication.wards.get(new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount())).nextInt(GameApplication.wards.size()));
            while (GameState.getInstance().hasEntry(forgeItem));
        } else if (forgeType == 3) {
            do
                forgeItem = GameApplication.icons.get(new Random(System.currentTimeMillis() + (int) (Math.random() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount() * GameStats.getInstance().getForgedCount())).nextInt(GameApplication.icons.size()));
            while (GameState.getInstance().hasEntry(forgeItem));
        }
        // The platform achievement is unlocked only when ProgressStore.unlock returns true, the
        // same pattern used for every achievement below.
        if (ProgressStore.getInstance().unlock(parent.getString(R.string.achievement_forging_101), true))
            GameHelper.unlockAchievement(parent, parent.getString(R.string.achievement_forging_101));
        // Casting every entry to RewardCounter relies on addToForge keeping all three of one kind.
        // Three inputs of rarity 3 unlock one achievement, and three of rarity 5 unlock another;
        // rarities 3, 3 and 5 unlock neither.
        if (parent.forgeItems.get(0) instanceof RewardCounter) {
            int legendary = 0;
            int ultimate = 0;
            for (int e = 0; e < parent.forgeItems.size(); e++) {
                RewardCounter rw = (RewardCounter) parent.forgeItems.get(e);
                if (rw.getReward().getRarity() == 3) legendary++;
                if (rw.getReward().getRarity() == 5) ultimate++;
            }
            if (legendary >= 3) {
                if (ProgressStore.getInstance().unlock(parent.getString(R.string.achievement_forging_experiments), true))
                    GameHelper.unlockAchievement(parent, parent.getString(R.string.achievement_forging_experiments));
            }
            if (ultimate >= 3) {
                if (ProgressStore.getInstance().unlock(parent.getString(R.string.achievement_u_crazy), true))
                    GameHelper.unlockAchievement(parent, parent.getString(R.string.achievement_u_crazy));
            }
        }
        // Stored before the forged item is added. The rankLevel < GameHelper.currentRank() check in
        // showUpgradeOverlay therefore compares against the value from before this forge.
        parent.updateRank();

        // The counter that wraps the new item is made only for showUpgradeOverlay to display. The
        // item itself goes into GameState through the add call for its kind.
        if (forgeItem instanceof Label) {
            GameState.getInstance().addChampion((Label) forgeItem);
            LabelCounter itemCounter = new LabelCounter((Label) forgeItem);
            parent.showUpgradeOverlay(itemCounter);
        } else if (forgeItem instanceof Reward) {
            GameState.getInstance().addSkin((Reward) forgeItem);
            RewardCounter itemCounter = new RewardCounter((Reward) forgeItem);
            parent.showUpgradeOverlay(itemCounter);
        } else if (forgeItem instanceof Badge) {
            GameState.getInstance().addWard((Badge) forgeItem);
            BadgeCounter itemCounter = new BadgeCounter((Badge) forgeItem);
            parent.showUpgradeOverlay(itemCounter);
        } else if (forgeItem instanceof IconInfo) {
            GameState.getInstance().addIcon((IconInfo) forgeItem);
            IconCounter itemCounter = new IconCounter((IconInfo) forgeItem);
            parent.showUpgradeOverlay(itemCounter);
        }
        // The forged stat goes up by 3 with each forge.
        GameStats.getInstance().addForged(3);

        // PersistDataRunnable runs on a new thread, so this method returns without waiting for it.
        new Thread(new PersistDataRunnable(parent)).start();
    }

    /**
     * Shows the forge dialog, building it the first time and reusing it while forgeDialog is not
     * null. A new dialog gets its views, its key and button handlers, and the appear video or the
     * still image. A reused dialog only refreshes the item overlay and shows again.
     */
    public void showForgeDialog() {
        if (forgeDialog == null) {
            View view = View.inflate(this, R.layout.dialog_forge, null);
            forgeVideo = (VideoView) view.findViewById(R.id.dialog_forge_video);
            forgeButton = (Button) view.findViewById(R.id.dialog_forge_button);
            forgeClearButton = (Button) view.findViewById(R.id.dialog_forge_clear_button);
            forgeCloseImage = (ImageView) view.findViewById(R.id.dialog_forge_close);
            forgeOverlay = (ForgeOverlayLayout) view.findViewById(R.id.dialog_forge_overlay);
            forgeImage = (ImageView) view.findViewById(R.id.dialog_forge_image);
            // The overlay is handed the same list object, and showItems is called again whenever
            // the list changes.
            forgeOverlay.showItems(forgeItems);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back hides the overlay. With items still queued the dialog is only hidden
                    // and the chest button shows the forge icon, so the next tap reopens it with
                    // the same items; otherwise the dialog is dismissed and set to null.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                        forgeOverlay.setVisibility(View.GONE);
                        if (!hasForgeItems()) {
                            forgeDialog.dismiss();
                            mOpenAction.setImageResource(R.drawable.tap_chest);
                            forgeDialog = null;
                        } else {
                            forgeDialog.hide();
                            mOpenAction.setImageResource(R.drawable.ic_forge);
                        }
                        openInProgress = false;
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            forgeDialog = builder.create();
            forgeCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgeOverlay.setVisibility(View.GONE);
                    if (!hasForgeItems()) {
                        forgeDialog.dismiss();
                        mOpenAction.setImageResource(R.drawable.tap_chest);
                        forgeDialog = null;
                    } else {
                        forgeDialog.hide();
                        mOpenAction.setImageResource(R.drawable.ic_forge);
                    }
                    // Like back, the close button releases openInProgress.
                    openInProgress = false;
                }
            });
            forgeClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear undoes every queued item. Forge counts go back to zero, the list is
                    // emptied and the overlay redrawn, and the dialog is then discarded so the
                    // next forge starts fresh.
                    for (Object item : forgeItems) {
                        if (item instanceof LabelCounter) {
                            ((LabelCounter) item).setForgeCount(0);
                        } else if (item instanceof RewardCounter) {
                            ((RewardCounter) item).setForgeCount(0);
                        } else if (item instanceof BadgeCounter) {
                            ((BadgeCounter) item).setForgeCount(0);
                        } else if (item instanceof IconCounter) {
                            ((IconCounter) item).setForgeCount(0);
                        }
                    }
                    forgeItems.clear();
                    forgeOverlay.showItems(forgeItems);
                    forgeDialog.dismiss();
                    mOpenAction.setImageResource(R.drawable.tap_chest);
                    forgeDialog = null;
                    openInProgress = false;
                }
            });
            // A newly built dialog starts with busy cleared, so its forge button responds.
            busy = false;
            // With animation on, the still image is hidden and the two listeners take over the
            // video. Without animation, the sound and the still image stand in.
            if (PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getBoolean("ENABLE_ANIMATION", true)) {
                forgeImage.setVisibility(View.GONE);
                forgeVideo.setVideoURI(Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/").append(R.raw.forge_appear).toString()));
                forgeVideo.setOnPreparedListener(new ForgeAppearPreparedListener(OpenActivity.this));
                forgeVideo.setOnCompletionListener(new ForgeIdleCompletionListener(OpenActivity.this));
            } else {
                new SoundPlayer().play(OpenActivity.this, R.raw.sfx_forge_appear);
                forgeVideo.setVisibility(View.INVISIBLE);
                forgeImage.setVisibility(View.VISIBLE);
            }
            forgeButton.setOnClickListener(forgeButtonListener);
            forgeDialog.show();
            WindowManager.LayoutParams params = forgeDialog.getWindow().getAttributes();
            if (params != null) {
                params.dimAmount = 0;
                forgeDialog.getWindow().setAttributes(params);
            }
        } else {
            // A reused dialog needs its overlay made visible again, because close and back set it
            // GONE.
            forgeOverlay.showItems(forgeItems);
            forgeOverlay.setVisibility(View.VISIBLE);
            forgeDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);

        // bind must run before refreshCurrencies and before anything else touches the @BindView
        // fields.
        ButterKnife.bind(this);
        refreshCurrencies();

        actionLeft.setImageResource(R.drawable.ic_arrow_bottom);
        actionRight.setImageResource(R.drawable.ic_arrow_bottom);

        // The adapter is set before the tab strip is attached, because setViewPager reads the
        // pager's adapter to build the tabs.
        mShardsTabPager.setAdapter(new LootPagerAdapter(getSupportFragmentManager()));
        mShardsTabs.setViewPager(mShardsTabPager);
        // Page changes arrive through the tab strip's delegatePageListener. Only onPageSelected
        // acts: it shows the disenchant image when the new tab has a selection, and the chest
        // image otherwise.
        mShardsTabs.delegatePageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // If the fragment or its adapter is null, the NullPointerException is caught and
                // the activity finishes.
                try {
                    LootAdapter shardAdapter = ((OpenLootFragment) ((LootPagerAdapter) mShardsTabPager.getAdapter()).fragments.get(position)).adapter;
                    mOpenAction.setImageResource(shardAdapter.hasSelection() ? R.drawable.ic_disenchant : R.drawable.tap_chest);
                } catch (NullPointerException ignored) {
                    OpenActivity.this.finish();
                }
            }
        };
        // A vertical bob from 5 pixels up to 5 pixels down over 2 seconds, reversing forever. Its
        // start listener makes the chest button visible again.
        shakeAnimation = new TranslateAnimation(0, 0, -5, 5);
        shakeAnimation.setDuration(2000);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mOpenAction.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The shake starts at once, so the chest button bobs from the moment the screen opens.
        mOpenAction.startAnimation(shakeAnimation);
        // Display.getSize gives the screen size in pixels. The slide moves the button up by half
        // the height, 960 pixels on a screen 1920 pixels tall, over 850 ms, and then hides it.
        Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        slideAnimation = new TranslateAnimation(0, 0, 0, -size.y / 2);
        slideAnimation.setDuration(850);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOpenAction.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mOpenAction.setOnClickListener(openActionListener);
        // The open-screen tutorial appears once, because its flag is written as soon as it shows.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_SHOW_TUTORIAL_OPEN", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Html.fromHtml(getString(R.string.tutorial_open), new DrawableImageGetter(this), null));
            builder.setPositiveButton(R.string.tutorial_understood, null);
            builder.setCancelable(false);
            builder.show();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PREF_SHOW_TUTORIAL_OPEN", false).apply();
        }
    }

    /**
     * Queues one copy of a counter for forging. The first item sets the kind, later items must
     * match it, and a counter can be queued at most as many times as its count. With a count of 2,
     * the first two calls queue it and a third returns with nothing changed. The third item opens
     * the forge dialog, and a call with three already queued only reopens it.
     */
    public void addToForge(Object item) {
        // With an empty list, the hint toast shows and the item is still added below. Only a kind
        // mismatch returns here.
        if (forgeItems.isEmpty()) {
            ToastHelper.showToast(this, getString(R.string.open_chest_forge_add), 1);
        } else if (!((forgeItems.get(0) instanceof LabelCounter && item instanceof LabelCounter) || (forgeItems.get(0) instanceof RewardCounter && item instanceof RewardCounter) || (forgeItems.get(0) instanceof BadgeCounter && item instanceof BadgeCounter) || (forgeItems.get(0) instanceof IconCounter && item instanceof IconCounter))) {
            ToastHelper.showToast(this, getString(R.string.open_chest_forge_mismatch), 1);
            return;
        }
        // The forge count records how many copies are already queued, so queuing never goes past
        // the owned count.
        if (item instanceof LabelCounter) {
            if (((LabelCounter) item).getForgeCount() >= ((LabelCounter) item).getCount()) return;
        } else if (item instanceof RewardCounter) {
            if (((RewardCounter) item).getForgeCount() >= ((RewardCounter) item).getCount()) return;
        } else if (item instanceof BadgeCounter) {
            if (((BadgeCounter) item).getForgeCount() >= ((BadgeCounter) item).getCount()) return;
        } else if (item instanceof IconCounter) {
            if (((IconCounter) item).getForgeCount() >= ((IconCounter) item).getCount()) return;
        }
        if (forgeItems.size() >= 3) {
            showForgeDialog();
            return;
        }
        forgeItems.add(item);
        if (item instanceof LabelCounter) {
            ((LabelCounter) item).addForgeCount(1);
        } else if (item instanceof RewardCounter) {
            ((RewardCounter) item).addForgeCount(1);
        } else if (item instanceof BadgeCounter) {
            ((BadgeCounter) item).addForgeCount(1);
        } else if (item instanceof IconCounter) {
            ((IconCounter) item).addForgeCount(1);
        }
        GameHelper.vibrate(this, 150L);
        new SoundPlayer().play(this, R.raw.sfx_chest_loot_add);
        // Reaching three opens the forge dialog. The forge icon matches openActionListener, which
        // sends taps to the forge while hasForgeItems is true.
        if (forgeItems.size() == 3) showForgeDialog();
        mOpenAction.setImageResource(R.drawable.ic_forge);
    }

    public boolean hasForgeItems() {
        return !forgeItems.isEmpty();
    }

    /**
     * Tells each of the five tab fragments to reload, passing its position. This runs after
     * forging and when the upgrade overlay closes.
     */
    public void refreshShardTabs() {
        for (int i = 0; i < mShardsTabPager.getAdapter().getCount(); i++)
            ((OpenLootFragment) ((LootPagerAdapter) mShardsTabPager.getAdapter()).getItem(i)).refreshPage(i);
    }

    /**
     * Fills the shared overlay for data at position according to its class: Label, Reward,
     * LootItem, Badge or IconInfo, each with its own icon, texts, border and sound. It then fades
     * the overlay in and gives the add button a LootAddListener holding the same list, position
     * and first flag. The skin rarity unlocks and the four progress counters run only when first
     * is true, while the badge and icon unlocks run on every call.
     */
    public void showLootOverlay(final ArrayList<Object> data, final int position, final boolean first) {

        if (data.get(position) instanceof Label) {
            Label item = (Label) data.get(position);
            // Drawables are looked up by name. A label uses its lowercased key plus _0, and a skin
            // uses its lowercased key plus _ and its index. A badge uses ward_ plus its id, and an
            // icon uses icon_ plus its index.
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, item.getKey().toLowerCase(Locale.ENGLISH) + "_0"));
            mChestOpenOverlayName.setText(item.getSubtitle());
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_champion)));
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_shard);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            new SoundPlayer().play(this, R.raw.sfx_chest_loot_show);
        } else if (data.get(position) instanceof Reward) {
            Reward item = (Reward) data.get(position);
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, item.getKey().toLowerCase(Locale.ENGLISH) + "_" + item.getIndex()));
            mChestOpenOverlayName.setText(item.getSubtitle());
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_shard);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            // rarityName and rarityIcon start at the legacy values and keep them for rarities 1, 6
            // and 7, which show the legacy mark instead of a rarity border. Any rarity outside 1
            // to 7, including 0, takes the default branch with the common name.
            int rarityName = R.string.collection_rarity_legacy;
            int rarityIcon = R.drawable.ic_rarity_legacy;
            switch (item.getRarity()) {
                default:
                    rarityName = R.string.collection_rarity_common;
                    rarityIcon = R.drawable.ic_rarity_epic;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show);
                    break;
                case 1:
                case 6:
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
                    mChestOpenOverlayIconLegacy.setVisibility(View.VISIBLE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_epic);
                    break;
                case 2:
                    rarityName = R.string.collection_rarity_epic;
                    rarityIcon = R.drawable.ic_border_shard_rarity_epic;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_epic);
                    break;
                case 3:
                    rarityName = R.string.collection_rarity_legendary;
                    rarityIcon = R.drawable.ic_border_shard_rarity_legendary;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_legendary);
                    break;
                case 4:
                    rarityName = R.string.collection_rarity_mythic;
                    rarityIcon = R.drawable.ic_border_shard_rarity_mythic;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_ultimate);
                    break;
                case 5:
                    rarityName = R.string.collection_rarity_ultimate;
                    rarityIcon = R.drawable.ic_border_shard_rarity_ultimate;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_ultimate);
                    break;
                case 7:
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
                    mChestOpenOverlayIconLegacy.setVisibility(View.VISIBLE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_legendary);
                    break;
            }
            mChestOpenOverlayIconBorderRarity.setImageResource(rarityIcon);
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_rarity, getString(R.string.collection_rarity_skin, getString(rarityName))));
            // These unlocks run only when first is true, which openChests passes for index 0.
            if (first) {
                if (item.getRarity() == 3) {
                    if (ProgressStore.getInstance().unlock(getString(R.string.achievement_woah), true))
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_woah));
                }
                if (item.getRarity() == 5) {
                    if (ProgressStore.getInstance().unlock(getString(R.string.achievement_mom_bring_the_camera), true))
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_mom_bring_the_camera));
                }
            }
        } else if (data.get(position) instanceof LootItem) {
            LootItem loot = (LootItem) data.get(position);
            int drawable = 0;
            switch (loot.getType()) {
                case 0:
                    drawable = R.drawable.ic_loot_gemstone;
                    break;
                case 1:
                    drawable = R.drawable.ic_loot_fragment_chest;
                    break;
                case 2:
                    drawable = R.drawable.ic_loot_fragment_key;
                    break;
                case 3:
                    drawable = R.drawable.ic_item_essence_blue;
                    break;
                case 4:
                    drawable = R.drawable.ic_item_essence_orange;
                    break;
            }
            // A type outside 0 to 4 leaves the icon from the previous entry in place. The name
            // reads as x followed by the count and the item's description, for example x3 and then
            // the description.
            if (drawable != 0) mChestOpenOverlayIcon.setImageResource(drawable);
            mChestOpenOverlayName.setText(String.format(Locale.ENGLISH, "x%d %s", loot.getCount(), loot.describe(this)));
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_material));
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
            mChestOpenOverlayIconBorder.setVisibility(View.GONE);
            // Only the LootItem and Badge branches touch the icon background, one hiding it and
            // the other showing it. The other branches leave it as the previous entry set it.
            mChestOpenOverlayIconBackground.setVisibility(View.GONE);
            new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_material);
        } else if (data.get(position) instanceof Badge) {
            Badge item = (Badge) data.get(position);
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, "ward_" + item.getId()));
            mChestOpenOverlayName.setText(item.getLabel());
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_ward)));
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_shard);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            mChestOpenOverlayIconBackground.setVisibility(View.VISIBLE);
            // isFlagSet is checked first, so an achievement already recorded skips the unlock
            // call.
            if (!ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_illuminate_the_way))) {
                if (ProgressStore.getInstance().unlock(getString(R.string.achievement_illuminate_the_way), true))
                    GameHelper.unlockAchievement(this, getString(R.string.achievement_illuminate_the_way));
            }
            new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_ward_icon);
        } else if (data.get(position) instanceof IconInfo) {
            IconInfo item = (IconInfo) data.get(position);
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, "icon_" + item.getIndex()));
            mChestOpenOverlayName.setText(item.getLabel());
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_icon)));
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_shard);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            if (!ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_iconify))) {
                if (ProgressStore.getInstance().unlock(getString(R.string.achievement_iconify), true))
                    GameHelper.unlockAchievement(this, getString(R.string.achievement_iconify));
            }
            // Icon index 501 unlocks one more achievement on top of the general icon one.
            if (item.getIndex() == 501) {
                if (!ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_secret_icon))) {
                    if (ProgressStore.getInstance().unlock(getString(R.string.achievement_secret_icon), true))
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_secret_icon));
                }
            }
            new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_ward_icon);
        }
        mChestOpenOverlayAddLoot.setText(getString(R.string.open_chest_add_loot));
        // A new listener is made for each entry, holding this position, the list and first.
        mChestOpenOverlayAddLoot.setOnClickListener(new LootAddListener(OpenActivity.this, position, data, first));
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(400);
        fadeIn.setFillAfter(true);
        // The overlay's visibility is left INVISIBLE while the 400 ms fade plays with fill-after
        // set. onBackPressed reads that value.
        mChestOpenOverlay.setVisibility(View.INVISIBLE);
        mChestOpenOverlay.startAnimation(fadeIn);
        // When first is true, the first-open unlock is tried and four progress counters go up by
        // one. The same increments go to the game service only when isSignedIn is true.
        if (first) {
            if (!ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_how_does_this_works))) {
                if (ProgressStore.getInstance().unlock(getString(R.string.achievement_how_does_this_works), true))
                    GameHelper.unlockAchievement(this, getString(R.string.achievement_how_does_this_works));
            }
            ProgressStore.getInstance().addCount(getString(R.string.achievement_whats_inside), 1);
            ProgressStore.getInstance().addCount(getString(R.string.achievement_cmon_gimme_a_good_one), 1);
            ProgressStore.getInstance().addCount(getString(R.string.achievement_impatient_im_not_impatient), 1);
            ProgressStore.getInstance().addCount(getString(R.string.achievement_lookin_good), 1);
            if (isSignedIn()) {
                GameHelper.incrementAchievement(this, getString(R.string.achievement_whats_inside), 1);
                GameHelper.incrementAchievement(this, getString(R.string.achievement_cmon_gimme_a_good_one), 1);
                GameHelper.incrementAchievement(this, getString(R.string.achievement_impatient_im_not_impatient), 1);
                GameHelper.incrementAchievement(this, getString(R.string.achievement_lookin_good), 1);
            }
        }
    }


    /**
     * Shows an item that forging has just added to the collection, with the collection borders.
     * Its add button fades the overlay out and refreshes the tabs, and shows a promotion dialog
     * when the rank has risen since updateRank. Each call also checks the forge, completion and
     * rank achievements.
     */
    public void showUpgradeOverlay(final Object item) {
        new SoundPlayer().play(this, R.raw.sfx_shard_upgrade_show);
        if (item instanceof LabelCounter) {
            LabelCounter counter = (LabelCounter) item;
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, counter.getLabel().getKey().toLowerCase(Locale.ENGLISH) + "_0"));
            mChestOpenOverlayName.setText(counter.getLabel().getSubtitle());
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_champion));
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_collection);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
        } else if (item instanceof RewardCounter) {
            RewardCounter counter = (RewardCounter) item;
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, counter.getReward().getKey().toLowerCase(Locale.ENGLISH) + "_" + counter.getReward().getIndex()));
            mChestOpenOverlayName.setText(counter.getReward().getSubtitle());
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_collection);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
            // As in showLootOverlay, the legacy values stay for rarities 1, 6 and 7. Other values
            // outside 1 to 7 fall to the default branch, whose name is the plain skin string, and
            // the rarity text then shows that string alone rather than inside the rare-skin
            // format.
            int cntrarityName = R.string.collection_rarity_legacy;
            int cntrarityIcon = R.drawable.ic_rarity_legacy;
            switch (counter.getReward().getRarity()) {
                default:
                    cntrarityName = R.string.open_chest_loot_skin;
                    cntrarityIcon = R.drawable.ic_rarity_epic;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
                    break;
                case 1:
                case 6:
                case 7:
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
                    mChestOpenOverlayIconLegacy.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    cntrarityName = R.string.collection_rarity_epic;
                    cntrarityIcon = R.drawable.ic_border_collection_rarity_epic;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    cntrarityName = R.string.collection_rarity_legendary;
                    cntrarityIcon = R.drawable.ic_border_collection_rarity_legendary;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    cntrarityName = R.string.collection_rarity_mythic;
                    cntrarityIcon = R.drawable.ic_border_collection_rarity_mythic;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    cntrarityName = R.string.collection_rarity_ultimate;
                    cntrarityIcon = R.drawable.ic_border_collection_rarity_ultimate;
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.VISIBLE);
                    break;
            }
            mChestOpenOverlayIconBorderRarity.setImageResource(cntrarityIcon);
            mChestOpenOverlayRarity.setText(cntrarityName == R.string.open_chest_loot_skin ? getString(cntrarityName) : getString(R.string.open_chest_loot_skin_rare, getString(cntrarityName)));
        } else if (item instanceof BadgeCounter) {
            BadgeCounter counter = (BadgeCounter) item;
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, "ward_" + counter.getBadge().getId()));
            mChestOpenOverlayName.setText(counter.getBadge().getLabel());
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_ward));
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_collection);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
        } else if (item instanceof IconCounter) {
            IconCounter counter = (IconCounter) item;
            mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, "icon_" + counter.getIcon().getIndex()));
            mChestOpenOverlayName.setText(counter.getIcon().getLabel());
            mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_icon));
            mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_collection);
            mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
            mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
            mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
        }
        mChestOpenOverlayAddLoot.setText(getString(R.string.open_chest_add_collection));
        mChestOpenOverlayAddLoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener removes itself first, so a second tap during the 300 ms fade cannot
                // start another fade.
                mChestOpenOverlayAddLoot.setOnClickListener(null);
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(300);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        new SoundPlayer().play(OpenActivity.this, R.raw.sfx_shard_upgrade_add);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mChestOpenOverlay.setVisibility(View.GONE);
                        refreshShardTabs();
                        // Show the promotion dialog when forging raised the rank
                        if (rankLevel < GameHelper.currentRank()) {
                            // The dialog always shows a step of one, from rankLevel to rankLevel +
                            // 1, even when the rank rose by more. Resources are found by name with
                            // getIdentifier; going from rank 2 to 3 loads ic_rank_promotion_3,
                            // profile_ranking_rank_3 and the raw video rank_2_3.
                            int fromRank = rankLevel;
                            int toRank = rankLevel + 1;
                            View promotionView = LayoutInflater.from(OpenActivity.this).inflate(R.layout.dialog_rank_promotion, null);
                            ImageView promotionImage = (ImageView) promotionView.findViewById(R.id.dialog_rank_promotion_image);
                            VideoView promotionVideo = (VideoView) promotionView.findViewById(R.id.dialog_rank_promotion_video);
                            TextView promotionText = (TextView) promotionView.findViewById(R.id.dialog_rank_promotion_text);
                            Button promotionButton = (Button) promotionView.findViewById(R.id.dialog_rank_promotion_button);
                            promotionImage.setImageResource(getResources().getIdentifier("ic_rank_promotion_" + toRank, "drawable", getPackageName()));
                            promotionText.setText(getString(R.string.open_chest_ranking_promotion, getString(getResources().getIdentifier("profile_ranking_rank_" + toRank, "string", getPackageName()))));
                            // With animation on, the button and text start hidden, and the
                            // completion listener receives them along with a 300 ms fade. Without
                            // animation they stay visible and only the sound plays.
                            if (PreferenceManager.getDefaultSharedPreferences(OpenActivity.this).getBoolean("ENABLE_ANIMATION", true)) {
                                promotionVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + getResources().getIdentifier("rank_" + fromRank + "_" + toRank, "raw", getPackageName())));
                                promotionButton.setVisibility(View.INVISIBLE);
                                promotionText.setVisibility(View.INVISIBLE);
                                AlphaAnimation buttonFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                buttonFadeIn.setDuration(300);
                                promotionVideo.setOnPreparedListener(new RankPromotionPreparedListener(OpenActivity.this));
                                promotionVideo.setOnCompletionListener(new IntroCompletionListener(OpenActivity.this, promotionVideo, promotionButton, buttonFadeIn, promotionText));
                            } else {
                                promotionVideo.setVisibility(View.INVISIBLE);
                                new SoundPlayer().play(OpenActivity.this, R.raw.sfx_rank_promotion);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(OpenActivity.this);
                            builder.setView(promotionView);
                            builder.setCancelable(false);
                            // The dialog is not cancelable. DialogBackKeyListener handles the back
                            // key and DismissClickListener the button, and each is given this
                            // activity.
                            builder.setOnKeyListener(new DialogBackKeyListener(OpenActivity.this));
                            rankDialog = builder.create();
                            promotionButton.setOnClickListener(new DismissClickListener(OpenActivity.this));
                            rankDialog.show();
                            WindowManager.LayoutParams params = rankDialog.getWindow().getAttributes();
                            if (params != null) {
                                params.dimAmount = 0;
                                rankDialog.getWindow().setAttributes(params);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mChestOpenOverlay.startAnimation(fadeOut);
            }
        });
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(400);
        fadeIn.setFillAfter(true);
        mChestOpenOverlay.setVisibility(View.INVISIBLE);
        mChestOpenOverlay.startAnimation(fadeIn);
        // Any forge result unlocks this achievement once and adds one to its progress count. The
        // count is passed to the service only when signed in.
        if (!ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_gotta_catch_em_all))) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_gotta_catch_em_all), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_gotta_catch_em_all));
        }
        ProgressStore.getInstance().addCount(getString(R.string.achievement_work_in_progress), 1);
        if (isSignedIn()) {
            GameHelper.incrementAchievement(this, getString(R.string.achievement_work_in_progress), 1);
        }
        // A completion achievement unlocks when the owned count for a kind reaches its catalogue
        // list size.
        if (GameState.getInstance().getChampions().size() >= GameApplication.champions.size()) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_champions_check), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_champions_check));
        }
        if (GameState.getInstance().getSkins().size() >= GameApplication.skins.size()) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_skins_check), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_skins_check));
        }
        if (GameState.getInstance().getWards().size() >= GameApplication.wards.size()) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_wards_check), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_wards_check));
        }
        if (GameState.getInstance().getIcons().size() >= GameApplication.icons.size()) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_icons_check), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_icons_check));
        }
        // The rank achievements stack: reaching rank 3 tries the achievements for ranks 1, 2 and 3
        // together, so a skipped rank still gets its own.
        if (GameHelper.currentRank() >= 1) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_elo_hell), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_elo_hell));
        }
        if (GameHelper.currentRank() >= 2) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_silver_lining), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_silver_lining));
        }
        if (GameHelper.currentRank() >= 3) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_shining_gold), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_shining_gold));
        }
        if (GameHelper.currentRank() >= 4) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_platinum_hype), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_platinum_hype));
        }
        if (GameHelper.currentRank() >= 5) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_hardest_journey), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_hardest_journey));
        }
        if (GameHelper.currentRank() >= 6) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_definitely_pro), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_definitely_pro));
        }
        if (GameHelper.currentRank() >= 7) {
            if (ProgressStore.getInstance().unlock(getString(R.string.achievement_i_am_a_god), true))
                GameHelper.unlockAchievement(this, getString(R.string.achievement_i_am_a_god));
        }
    }

    /**
     * Stores GameHelper.currentRank in the static rankLevel, for the comparison in
     * showUpgradeOverlay.
     */
    public void updateRank() {
        rankLevel = GameHelper.currentRank();
    }

    /**
     * true shows the chest image and false the disenchant image.
     */
    public void setOpenActionIcon(boolean open) {
        mOpenAction.setImageResource(open ? R.drawable.tap_chest : R.drawable.ic_disenchant);
    }

    /**
     * Both toolbar arrows leave the screen the same way.
     */
    @OnClick(R.id.toolbar_action_left)
    void leftActionClick() {
        rightActionClick();
    }

    /**
     * Leaving the screen gives back the queued forge items. Counts are reset and the list cleared
     * before finish, so no counter stays marked as queued, and the slide transition plays as the
     * activity closes.
     */
    @OnClick(R.id.toolbar_action_right)
    void rightActionClick() {
        for (Object item : forgeItems) {
            if (item instanceof LabelCounter) {
                ((LabelCounter) item).setForgeCount(0);
            } else if (item instanceof RewardCounter) {
                ((RewardCounter) item).setForgeCount(0);
            } else if (item instanceof BadgeCounter) {
                ((BadgeCounter) item).setForgeCount(0);
            } else if (item instanceof IconCounter) {
                ((IconCounter) item).setForgeCount(0);
            }
        }
        forgeItems.clear();
        new SoundPlayer().play(this, R.raw.sfx_common_back);
        finish();
        overridePendingTransition(R.anim.slide_bottom_next, R.anim.slide_bottom_prev);
    }

    @Override
    public void refreshCurrencies() {
        OpenActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameState gs = GameState.getInstance();
                ValueAnimator anim = new ValueAnimator();
                anim.setObjectValues(gs.getPreviousGold(), gs.getGold());
                anim.setDuration(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        toolbarGold.setText(GameHelper.formatGold((Double) animation.getAnimatedValue()));
                    }
                });
                // setObjectValues needs an evaluator, so this linear one is supplied: at fraction
                // 0.25, going from 100 to 200 gives 125. The update listener casts the animated
                // value to Double, so both gold values must box as Double.
                anim.setEvaluator(new TypeEvaluator<Double>() {
                    @Override
                    public Double evaluate(float fraction, Double startValue, Double endValue) {
                        return startValue + fraction * (endValue - startValue);
                    }
                });
                anim.start();
                // The chest and key labels show getGems and getTokens, the same two counts
                // openButtonListener checks. Orange essence shows getEnergy and blue essence shows
                // getCoins.
                mInfoChests.setText(String.valueOf(gs.getGems()));
                mInfoKeys.setText(String.valueOf(gs.getTokens()));
                mInfoEssenceOrange.setText(String.valueOf(gs.getEnergy()));
                mInfoEssenceBlue.setText(String.valueOf(gs.getCoins()));
            }
        });
    }

    @OnClick(R.id.toolbar_title)
    void debugLoot() {
    }

    /**
     * Back leaves only when the overlay's visibility is not INVISIBLE. showLootOverlay and
     * showUpgradeOverlay both set INVISIBLE, so back is ignored after either of them until the
     * upgrade fade-out sets GONE. super is not called, so back never closes the activity through
     * the default path.
     */
    @Override
    public void onBackPressed() {
        if (mChestOpenOverlay.getVisibility() != View.INVISIBLE)
            leftActionClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning while the open dialog is still showing closes it through its close button,
        // which brings back the chest button and clears openInProgress.
        if (openDialog != null && openDialog.isShowing()) {
            openCloseImage.callOnClick();
        }
    }

    /**
     * Holds five OpenLootFragment instances built once, each told its tab position through the
     * position argument. getItem returns these same instances, which lets the listeners here cast
     * them and read their adapter.
     */
    private class LootPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        ArrayList<OpenLootFragment> fragments = new ArrayList<>();

        LootPagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < 5; i++) {
                fragments.add(new OpenLootFragment());
                Bundle args = new Bundle();
                args.putInt("position", i);
                fragments.get(i).setArguments(args);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs run champion, skin, ward, icon, then material, and any other position gets the
            // unknown title.
            switch (position) {
                case 0:
                    return getString(R.string.open_chest_loot_tab, getString(R.string.open_chest_loot_champion));
                case 1:
                    return getString(R.string.open_chest_loot_tab, getString(R.string.open_chest_loot_skin));
                case 2:
                    return getString(R.string.open_chest_loot_tab, getString(R.string.open_chest_loot_ward));
                case 3:
                    return getString(R.string.open_chest_loot_tab, getString(R.string.open_chest_loot_icon));
                case 4:
                    return getString(R.string.open_chest_loot_tab_material);
                default:
                    return getString(R.string.common_unk);
            }
        }
    }
}
