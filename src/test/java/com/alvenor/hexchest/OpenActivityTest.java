/*
 * Tests the chest-opening screen under Robolectric: each test sets up the `GameState`, `GameStats`
 * and `ProgressStore` singletons, starts `OpenActivity`, and drives it through its buttons,
 * dialogs and shard-page cells. It then checks currencies, collection sizes, statistics and
 * achievement progress. Most tests end with `saveAndReload`, which writes the save and loads it
 * again, so the same values must hold afterwards. `setUp` resets the singletons, turns off
 * tutorials, music and animation, and marks the save as already loaded, so the screen starts from
 * the state the test prepared. The helpers idle the main looper after each tap so the handlers the
 * screen posted have run before the assertions.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentPagerAdapter;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.adapters.OpenLootFragment;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.data2.SaveGameTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {
    /**
     * Set by `start`; `tearDown` pauses it only when the test started the screen.
     */
    private ActivityController<OpenActivity> controller;
    private OpenActivity open;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        setAnimations(false);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_SHOW_TUTORIAL_OPEN", false)
                .putBoolean("PREF_SHOW_TUTORIAL_OPEN_CHEST", false).putBoolean("ENABLE_BGM", false).commit();
        // The champion catalog is reloaded for each test; the tests index into it for their
        // shards.
        GameApplication.champions = GameDataIO.loadChampions(context);
        // Loaded once per process, as the launcher does; loading them later would reload the save.
        if (GameState.getInstance().getUpgrades().isEmpty()) GameDataIO.loadUpgrades(context);
        // The singletons are reset after the upgrades are loaded, and gold is set to 100 as the
        // common starting point.
        GameState.getInstance().reset();
        GameStats.getInstance().resetInstance();
        ProgressStore.getInstance().resetInstance();
        GameState.getInstance().setGold(100);
        // The state set up by each test is what the screen starts with.
        GameDataIO.saveLoaded = true;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause();
        SaveGameTest.stopSampler();
    }

    private static void setAnimations(boolean on) {
        // `commit` makes the setting visible to a screen created right after.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ENABLE_ANIMATION", on).commit();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void start() {
        controller = Robolectric.buildActivity(OpenActivity.class).setup();
        open = controller.get();
        // The 500 ms idle runs what the screen posted while starting.
        idle(500);
    }

    private static GameState state() {
        return GameState.getInstance();
    }

    private static int shards() {
        // Sums the sizes of the four collections that loot can be added to.
        return state().getItems().size() + state().getCompanions().size() + state().getBuildings().size() + state().getWorkers().size();
    }

    /** Taps "add" on every loot item shown, as the player does; returns how many were shown. */
    private int addAllLoot() {
        int shown = 0;
        // Tapping continues while the add button still has a click listener, with 400 ms idled
        // after each tap for the next item; the cap of 30 ends the loop if the button never
        // clears.
        while (shadowOf(open.mChestOpenOverlayAddLoot).getOnClickListener() != null && shown < 30) {
            open.mChestOpenOverlayAddLoot.performClick();
            idle(400);
            shown++;
        }
        return shown;
    }

    /** The first cell of the champion shard tab. */
    private View firstChampionShard() {
        View page = ((FragmentPagerAdapter) open.mShardsTabPager.getAdapter()).getItem(0).getView();
        RecyclerView list = page.findViewById(R.id.view_empty_recyclerview);
        // Long presses and taps for a shard go to the border view of the first cell in the first
        // page's list.
        return ((ViewGroup) list.getChildAt(0)).findViewById(R.id.element_collection_border);
    }

    private static AlertDialog latestDialog() {
        // The cast requires that the latest dialog is an androidx `AlertDialog`.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the dialog on top; its handler runs from the main looper. */
    private static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private void saveAndReload() {
        // Background saves started by the screen finish first.
        try { Thread.sleep(300); } catch (InterruptedException ignored) { }
        // The save is written and applied straight from the screen, and clearing `saveLoaded`
        // first lets the assertion show that this load set it.
        GameDataIO.writeSave(open);
        GameDataIO.saveLoaded = false;
        GameDataIO.applySave(open);
        assertTrue(GameDataIO.saveLoaded);
    }

    @Test
    public void openingOneChestSpendsAChestAndAKeyAndAddsItsLoot() {
        state().setGems(2);
        state().setTokens(1);
        start();
        open.mOpenAction.performClick();
        assertTrue(open.openDialog.isShowing());
        // One open spends one chest and one key: gems go from 2 to 1 and tokens from 1 to 0.
        open.openButton.performClick();
        assertEquals(1, state().getGems());
        assertEquals(0, state().getTokens());
        // At least one loot item is shown and added.
        assertTrue(addAllLoot() >= 1);
        int shards = shards();
        assertTrue(shards >= 1);
        assertEquals(1, GameStats.getInstance().getOpenedCount());
        // The dialog comes back for the next chest.
        assertTrue(open.openDialog.isShowing());

        saveAndReload();
        assertEquals(1, state().getGems());
        assertEquals(0, state().getTokens());
        assertEquals(shards, shards());
        assertEquals(1, GameStats.getInstance().getOpenedCount());
    }

    @Test
    public void openingSeveralOpensAsManyAsThereAreChestAndKeyPairs() {
        state().setGems(5);
        state().setTokens(3);
        start();
        open.mOpenAction.performClick();
        // The label offers the smaller of 5 chests and 3 keys; opening them leaves 2 chests and no
        // keys.
        assertEquals(open.getString(R.string.open_chest_multi, 3), open.openMultiButton.getText().toString());
        open.openMultiButton.performClick();
        assertEquals(2, state().getGems());
        assertEquals(0, state().getTokens());
        assertTrue(addAllLoot() >= 3);
        assertTrue(shards() >= 1);
        assertEquals(3, GameStats.getInstance().getOpenedCount());
        String whatsInside = open.getString(R.string.achievement_whats_inside);
        int progress = ProgressStore.getInstance().getCount(whatsInside);
        // At least one step of progress is counted toward this achievement.
        assertTrue(progress >= 1);
        // No pair is left, so the multi button stays hidden.
        assertEquals(View.GONE, open.openMultiButton.getVisibility());

        saveAndReload();
        assertEquals(2, state().getGems());
        assertEquals(3, GameStats.getInstance().getOpenedCount());
        assertEquals(progress, ProgressStore.getInstance().getCount(whatsInside));
    }

    @Test
    public void theWardUpgradeItemIsSpentAndGivesAWardShard() {
        state().setGems(1);
        state().setTokens(1);
        state().setTimedCounter("loot_open_ward", 2);
        start();
        open.mOpenAction.performClick();
        // Position 4 of the upgrade spinner is the entry this test uses for the ward item; opening
        // with it lowers that item's count from 2 to 1, and the only loot added is one building.
        open.upgradeSpinner.setSelection(4);
        idle(100);
        open.openButton.performClick();
        assertEquals(1, state().getItemCount("loot_open_ward"));
        addAllLoot();
        assertEquals(1, state().getBuildings().size());
        assertEquals(0, state().getItems().size() + state().getCompanions().size());

        saveAndReload();
        assertEquals(1, state().getItemCount("loot_open_ward"));
        assertEquals(1, state().getBuildings().size());
    }

    @Test
    public void disenchantingTheSelectedShardsPaysBlueEssence() {
        // One shard of the catalog's first champion.
        state().addItem(new LabelCounter(GameApplication.champions.get(0)));
        start();
        // The long press selects the shard; the open action then asks to disenchant the selection,
        // and confirming pays 90 coins from zero.
        assertTrue(firstChampionShard().performLongClick());
        open.mOpenAction.performClick();
        confirm();
        assertEquals(0, state().getItems().size());
        assertEquals(90, state().getCoins());
        assertEquals(1, GameStats.getInstance().getDisenchantedCount());

        saveAndReload();
        assertEquals(0, state().getItems().size());
        assertEquals(90, state().getCoins());
        assertEquals(1, GameStats.getInstance().getDisenchantedCount());
    }

    @Test
    public void aCellThatShowedAMaterialCanBeLongPressedAsAShard() {
        state().addBoost(new LootItem());
        start();
        OpenLootFragment page = (OpenLootFragment) ((FragmentPagerAdapter) open.mShardsTabPager.getAdapter()).getItem(0);
        // The page first shows tab 4, whose cells hold the material, then tab 0 once a shard
        // exists; the reused cell must be visible and still take a long press.
        page.refreshPage(4);
        idle(100);
        state().addItem(new LabelCounter(GameApplication.champions.get(0)));
        page.refreshPage(0);
        idle(100);
        assertEquals(View.VISIBLE, firstChampionShard().getVisibility());
        assertTrue(firstChampionShard().performLongClick());
    }

    @Test
    public void aTapOnAMaterialLeavesTheShardSelectionToDisenchant() {
        state().addItem(new LabelCounter(GameApplication.champions.get(0)));
        state().addBoost(new LootItem());
        start();
        assertTrue(firstChampionShard().performLongClick());
        ((OpenLootFragment) ((FragmentPagerAdapter) open.mShardsTabPager.getAdapter()).getItem(0)).refreshPage(4);
        // After the shard is selected the page switches to tab 4, and tapping a material there
        // must not clear the selection that the disenchant below uses.
        idle(100);
        ((View) firstChampionShard().getParent()).findViewById(R.id.element_collection_icon).performClick();
        open.mOpenAction.performClick();
        confirm();
        assertEquals(0, state().getItems().size());
        assertEquals(90, state().getCoins());
    }

    /** Opens the shard's info dialog, taps its upgrade row and confirms. */
    private void upgradeFirstChampionShard() {
        firstChampionShard().performClick();
        // The upgrade row of the shard's info dialog asks for confirmation before it acts.
        latestDialog().findViewById(R.id.dialog_shard_info_extra_upgrade).performClick();
        confirm();
    }

    @Test
    public void upgradingAShardMovesItIntoTheCollection() {
        state().addItem(new LabelCounter(GameApplication.champions.get(0)));
        // The upgrade costs 270 here, taking coins from 300 to 30 and moving the shard into the
        // champions list.
        state().setCoins(300);
        start();
        upgradeFirstChampionShard();
        assertEquals(0, state().getItems().size());
        assertEquals(1, state().getChampions().size());
        assertEquals(30, state().getCoins());
        assertEquals(1, GameStats.getInstance().getUpgradedCount());

        saveAndReload();
        assertEquals(0, state().getItems().size());
        assertEquals(GameApplication.champions.get(0).getKey(), state().getChampions().get(0).getKey());
        assertEquals(30, state().getCoins());
        assertEquals(1, GameStats.getInstance().getUpgradedCount());
    }

    @Test
    public void forgingThreeShardsGivesAnUnownedChampion() {
        LabelCounter shard = new LabelCounter(GameApplication.champions.get(0));
        // With a count of 3, the forge row of the info dialog and two more taps on the cell put
        // three copies into the forge, which then shows its dialog.
        shard.setCount(3);
        state().addItem(shard);
        start();
        firstChampionShard().performClick();
        latestDialog().findViewById(R.id.dialog_shard_info_extra_forge).performClick();
        firstChampionShard().performClick();
        firstChampionShard().performClick();
        assertTrue(open.forgeDialog.isShowing());
        open.forgeButton.performClick();
        assertEquals(1, state().getChampions().size());
        assertEquals(0, state().getItems().size());
        // The forged count records all 3 shards used.
        assertEquals(3, GameStats.getInstance().getForgedCount());
        String forging = open.getString(R.string.achievement_forging_101);
        assertTrue(ProgressStore.getInstance().isFlagSet(forging));

        saveAndReload();
        assertEquals(1, state().getChampions().size());
        assertEquals(0, state().getItems().size());
        assertEquals(3, GameStats.getInstance().getForgedCount());
        assertTrue(ProgressStore.getInstance().isFlagSet(forging));
    }

    /** Closes the forge dialog with the back key. */
    private void backFromForge() {
        open.forgeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A down and an up event together make one full back press.
        open.forgeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    @Test
    public void theForgeDialogLeftWithBackComesBackFromTheOpenAction() {
        state().addItem(new LabelCounter(GameApplication.champions.get(0)));
        start();
        firstChampionShard().performClick();
        latestDialog().findViewById(R.id.dialog_shard_info_extra_forge).performClick();
        // One shard waits in the forge: the open action shows the forge each time.
        for (int time = 0; time < 2; time++) {
            // Each pass opens the forge through the open action and leaves it with back; the
            // second pass shows the dialog still reopens.
            open.mOpenAction.performClick();
            assertTrue(open.forgeDialog.isShowing());
            backFromForge();
        }
    }

    /**
     * The timeout bounds eight chests, each of which runs the loot loop.
     */
    @Test(timeout = 60000)
    public void theUniqueUpgradeStillOpensChestsWhenEveryIconIsOwned() {
        GameApplication.icons = GameDataIO.loadIcons(RuntimeEnvironment.getApplication());
        // Every icon in the catalog is owned before any chest is opened.
        for (IconInfo icon : GameApplication.icons) state().addIcon(icon);
        state().setGems(8);
        state().setTokens(8);
        state().setTimedCounter("loot_open_unique", 8);
        start();
        open.mOpenAction.performClick();
        // About every second chest rolls a bonus icon, which can only be an owned one.
        for (int chest = 0; chest < 8; chest++) {
            // Position 1 is selected again before each chest; each open spends one chest and one
            // of the eight upgrade items.
            open.upgradeSpinner.setSelection(1);
            idle(100);
            open.openButton.performClick();
            assertTrue(addAllLoot() >= 1);
        }
        assertEquals(0, state().getGems());
        // All eight chests and upgrade items are used up.
        assertEquals(0, state().getItemCount("loot_open_unique"));
    }

    @Test
    public void aRiseInRankShowsThePromotionAfterItsVideo() {
        // One of the 19 catalog entries is owned (rank 1); a second one makes 10 percent (rank 2).
        state().addChampion(GameApplication.champions.get(1));
        state().addItem(new LabelCounter(GameApplication.champions.get(0)));
        state().setCoins(270);
        // Animations are turned on so that the promotion goes through its video.
        setAnimations(true);
        start();
        upgradeFirstChampionShard();
        // Confirming the upgraded champion's loot is what leads to the rank dialog.
        open.mChestOpenOverlayAddLoot.performClick();
        idle(400);
        assertTrue(open.rankDialog.isShowing());
        TextView text = open.rankDialog.findViewById(R.id.dialog_rank_promotion_text);
        Button close = open.rankDialog.findViewById(R.id.dialog_rank_promotion_button);
        assertEquals(open.getString(R.string.open_chest_ranking_promotion, open.getString(R.string.profile_ranking_rank_2)), text.getText().toString());
        // The close button stays hidden until the video ends.
        assertEquals(View.INVISIBLE, close.getVisibility());
        VideoView video = open.rankDialog.findViewById(R.id.dialog_rank_promotion_video);
        // No video plays here, so the test ends it by calling the completion listener the screen
        // registered.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
        close.performClick();
        assertFalse(open.rankDialog.isShowing());
        String silver = open.getString(R.string.achievement_silver_lining);
        // The promotion sets this achievement, and the flag is checked again after the reload.
        assertTrue(ProgressStore.getInstance().isFlagSet(silver));

        saveAndReload();
        assertEquals(2, state().getChampions().size());
        assertTrue(ProgressStore.getInstance().isFlagSet(silver));
    }
}
