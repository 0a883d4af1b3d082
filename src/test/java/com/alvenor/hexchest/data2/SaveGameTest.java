/*
 * Robolectric tests of the save game kept by GameDataIO. Each test starts from newGame, which
 * reloads the catalogs into GameApplication's static lists, deletes the save file and applies an
 * empty save. The test then changes the GameState, GameStats and ProgressStore singletons, writes
 * the save with writeSave and reads it back with applySave. The tests clear the static
 * GameDataIO.saveLoaded flag before each applySave that should read the file again. The helpers
 * are public and static so that other test classes can use them; NotificationsTest calls
 * stopSampler after its screens have run.
 */
package com.alvenor.hexchest.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data.item.Reward;
import com.alvenor.hexchest.shop.ShopItem;
import com.alvenor.hexchest.shop.ShopTab;
import com.alvenor.hexchest.tasks.ChestTask;
import com.alvenor.hexchest.tasks.CoinTask;
import com.alvenor.hexchest.tasks.GemTask;
import com.alvenor.hexchest.tasks.RewardTask;
import com.canhub.cropper.GameHelper;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
    /**
     * The application context; deleteFile removes the save file from its private files.
     */
    private Context ctx;
    /**
     * The GameState singleton. The assertions read this same instance directly after a reload, so
     * applySave updates it in place.
     */
    private GameState gs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        gs = newGame(ctx);
    }

    /** Loads the catalogs from the raw resources and starts a game without a save. */
    public static GameState newGame(Context ctx) {
        // The catalogs go in first because applySave resolves the saved ids against these lists,
        // and ids it cannot find are paid out (see the last test).
        GameApplication.champions = GameDataIO.loadChampions(ctx);
        GameApplication.skins = GameDataIO.loadSkins(ctx);
        GameApplication.wards = GameDataIO.loadWards(ctx);
        GameApplication.icons = GameDataIO.loadIcons(ctx);
        GameApplication.shopTabs = GameDataIO.loadShop(ctx);
        // Without the file, applySave has no save to read, so the game starts empty; the flag is
        // cleared here as before every applySave in these tests that should read the file.
        ctx.deleteFile("savegame");
        GameDataIO.saveLoaded = false;
        GameDataIO.applySave(ctx);
        GameState gs = GameState.getInstance();
        // Upgrades are read only when the singleton holds none, so an instance kept from an
        // earlier test keeps its list.
        if (gs.getUpgrades().isEmpty()) GameDataIO.loadUpgrades(ctx);
        return gs;
    }

    /** Waits until the per-second sampler that the screens started has run the ticks due now. */
    public static void awaitSampler() throws InterruptedException {
        CountDownLatch ticked = new CountDownLatch(1);
        // One timer thread runs the ticks in turn, so this one runs after those due before it.
        GameApplication.statsSampler.schedule(new TimerTask() {
            @Override
            public void run() {
                ticked.countDown();
            }
        }, 1);
        // The latch is released only from the timer thread, and await has no timeout, so this call
        // waits until the timer actually runs the task scheduled 1 ms ahead.
        ticked.await();
    }

    /** Stops that sampler once a tick it may be running is over, so it adds nothing to the next test's game. */
    public static void stopSampler() throws InterruptedException {
        // No sampler was started, so there is nothing to wait for or cancel.
        if (GameApplication.statsSampler == null) return;
        // Waiting first lets a tick already in progress finish, since Timer.cancel does not
        // interrupt a running task.
        awaitSampler();
        GameApplication.statsSampler.cancel();
        StatsSampler.running = false;
        // With the field null, a second call returns at the check above.
        GameApplication.statsSampler = null;
    }

    /** Pauses a screen and waits for the save that its pause writes on a thread of its own. */
    public static void pauseAndSave(ActivityController<?> screen) throws InterruptedException {
        // A snapshot of the live threads before the pause. Any thread seen afterwards but not here
        // counts as the save thread, and each one is joined for at most ten seconds. A thread that
        // has already ended is missing from the second snapshot and needs no wait.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        screen.pause();
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (!running.contains(thread)) thread.join(10000);
    }

    @Test
    public void catalogsLoadFromTheRawResources() {
        // Keys are gathered over every tab, so the check passes whichever tab holds each listed
        // item.
        Set<String> shopIds = new HashSet<>();
        for (ShopTab tab : GameApplication.shopTabs) for (ShopItem item : tab.getItems()) shopIds.add(item.getKey());
        assertTrue(shopIds.containsAll(Arrays.asList("key", "chest", "essence_blue", "essence_orange", "other_name_reset",
                "loot_open_unique", "loot_open_epic", "loot_open_legendary", "loot_open_ward", "loot_open_fragment")));
        // Every skin must resolve to a champion counter by its key. The rarities seen must be
        // exactly 0 to 7: each of these values appears and no other does.
        Set<Integer> rarities = new HashSet<>();
        for (Reward skin : GameApplication.skins) {
            rarities.add(skin.getRarity());
            assertTrue(GameHelper.championCounter(skin.getKey()) != null);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7)), rarities);
        assertTrue(GameHelper.iconCounter(501) != null && !GameApplication.wards.isEmpty());
        // Each upgrade key maps to its own task class; the multiplier is only checked to exist.
        assertTrue(gs.findUpgrade("upgrade_gold_passive") instanceof RewardTask);
        assertTrue(gs.findUpgrade("upgrade_gold_tap") instanceof ChestTask);
        assertTrue(gs.findUpgrade("upgrade_chance_essence_orange") instanceof GemTask);
        assertTrue(gs.findUpgrade("upgrade_chance_essence_blue") instanceof CoinTask);
        assertTrue(gs.findUpgrade("upgrade_gold_multiplier") != null);
    }

    @Test
    public void aCatalogOfAnotherDataTypeIsRejectedByItsHeader() {
        // "data_wards" is resolved to the skins file, whose header says SKINS.
        Context swapped = new ContextWrapper(ctx) {
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // Only that one name is redirected; every other lookup, data_skins
                        // included, resolves as usual.
                        return super.getIdentifier(name.equals("data_wards") ? "data_skins" : name, type, pkg);
                    }
                };
            }
        };
        // fail() throws AssertionError, an Error rather than an Exception, so the catch below does
        // not swallow it if loadWards returns normally.
        try {
            GameDataIO.loadWards(swapped);
            fail();
        } catch (Exception e) {
            // The header check must report the type it found, HXC:SKINS, as a JSONException.
            assertTrue(e instanceof JSONException && e.getMessage().contains("HXC:SKINS"));
        }
    }

    @Test
    public void aSaveRoundTripsThroughWriteSaveAndApplySave() {
        // Every part of the save gets a value other than its default, so a part dropped on write
        // or on read fails an assertion below.
        gs.addGold(1234.5);
        gs.addGems(3);
        gs.addTokens(4);
        gs.addCoins(50);
        gs.addEnergy(60);
        gs.findUpgrade("upgrade_gold_tap").setLevel(2);
        // The assertion after the reload shows that this lookup resolves to catalog entry 1, with
        // a count of 2.
        LabelCounter champion = GameHelper.championCounter("Brakka");
        champion.setCount(2);
        gs.addItem(champion);
        gs.addCompanion(GameHelper.skinCounter("Cyrra", 2));
        gs.addBuilding(GameHelper.wardCounter(2));
        gs.addWorker(GameHelper.iconCounter(501));
        // A fresh LootItem with amount 7; the assertion below looks the boost up under 0.
        LootItem gemstones = new LootItem();
        gemstones.setAmount(7);
        gs.addBoost(gemstones);
        gs.addChampion(GameApplication.champions.get(0));
        gs.addSkin(GameApplication.skins.get(3));
        gs.addWard(GameApplication.wards.get(0));
        gs.addIcon(GameApplication.icons.get(1));
        gs.addCounter("loot_open_epic", 3);
        gs.addTimedCounter("loot_open_epic", 2);
        GameStats.getInstance().addGoldByTap(99);
        GameStats.getInstance().addOpened(5);
        GameStats.getInstance().addForged(6);
        ProgressStore.getInstance().unlock("achievement_a", true);
        ProgressStore.getInstance().addCount("achievement_b", 8);

        // Write, clear the flag, then apply: the reload overwrites the in-memory values with what
        // was written.
        GameDataIO.writeSave(ctx);
        GameDataIO.saveLoaded = false;
        GameDataIO.applySave(ctx);

        assertEquals(1234.5, gs.getGold(), 0);
        assertEquals(Arrays.asList(3, 4, 50, 60), Arrays.asList(gs.getGems(), gs.getTokens(), gs.getCoins(), gs.getEnergy()));
        assertEquals(2, gs.findUpgrade("upgrade_gold_tap").getLevel());
        assertSame(GameApplication.champions.get(1), gs.getItems().get(0).getLabel());
        assertEquals(2, gs.getItems().get(0).getCount());
        assertEquals("Crowned Cyrra", gs.getCompanions().get(0).getReward().getSubtitle());
        assertEquals(2, gs.getBuildings().get(0).getBadge().getId());
        assertEquals(501, gs.getWorkers().get(0).getIcon().getIndex());
        assertEquals(7, gs.findBoost(0).getCount());
        // assertSame rather than equals: the reload must hand back the catalog objects themselves,
        // not copies built from the save.
        assertSame(GameApplication.champions.get(0), gs.getChampions().get(0));
        assertSame(GameApplication.skins.get(3), gs.getSkins().get(0));
        assertSame(GameApplication.wards.get(0), gs.getWards().get(0));
        assertSame(GameApplication.icons.get(1), gs.getIcons().get(0));
        assertEquals(3, gs.getCounter("loot_open_epic"));
        assertEquals(2, gs.getItemCount("loot_open_epic"));
        GameStats stats = GameStats.getInstance();
        // The total score comes back as 1234.5, the gold added at the start, while gold by tap
        // holds only the 99 added directly.
        assertEquals(Arrays.asList(99d, 1234.5), Arrays.asList(stats.getGoldByTap(), stats.getTotalScore()));
        assertEquals(Arrays.asList(5, 6), Arrays.asList(stats.getOpenedCount(), stats.getForgedCount()));
        assertTrue(ProgressStore.getInstance().isFlagSet("achievement_a"));
        assertEquals(8, ProgressStore.getInstance().getCount("achievement_b"));
    }

    @Test
    public void upgradeLevelsSurviveASaveAppliedBeforeTheUpgradesWereRead() {
        gs.addGold(10);
        gs.findUpgrade("upgrade_gold_tap").setLevel(3);
        GameDataIO.writeSave(ctx);
        // At a process start the first GameState.getInstance() applies the save before
        // BaseActivity.onCreate reads the upgrades, then applies it again.
        gs.getUpgrades().clear();
        GameDataIO.saveLoaded = false;
        GameDataIO.applySave(ctx);
        GameDataIO.loadUpgrades(ctx);
        GameDataIO.applySave(ctx);
        assertEquals(3, gs.findUpgrade("upgrade_gold_tap").getLevel());
    }

    @Test
    public void spendingMoreThanHeldClampsAtZero() {
        // Worked numbers: 30 gold less 50 ends at 0, not -20. 1 gem less 2 chests and 1 token less
        // 2 keys both end at 0, so removeChests draws on gems and removeKeys on tokens.
        gs.addGold(30);
        gs.spendGold(50);
        gs.addGems(1);
        gs.removeChests(2);
        gs.addTokens(1);
        gs.removeKeys(2);
        assertEquals(0, gs.getGold(), 0);
        assertEquals(Arrays.asList(0, 0), Arrays.asList(gs.getGems(), gs.getTokens()));
    }

    @Test
    public void aCopyRemovedThroughAFreshLookupLowersTheOwnedEntry() {
        // Each removal passes a counter just built by GameHelper, never the object that was added,
        // so the state must find the owned entry by its content.
        Runnable removeOneOfEach = () -> {
            gs.consumeItem(GameHelper.championCounter("Aelor"));
            gs.removeCompanion(GameHelper.skinCounter("Cyrra", 2));
            gs.removeBuilding(GameHelper.wardCounter(2));
            gs.removeWorker(GameHelper.iconCounter(501));
        };
        // Two adds of equal counters merge into one entry with count 2 in each list, as the check
        // of get(0) at count 1 after one removal shows.
        for (int k = 0; k < 2; k++) {
            gs.addItem(GameHelper.championCounter("Aelor"));
            gs.addCompanion(GameHelper.skinCounter("Cyrra", 2));
            gs.addBuilding(GameHelper.wardCounter(2));
            gs.addWorker(GameHelper.iconCounter(501));
        }
        removeOneOfEach.run();
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(gs.getItems().get(0).getCount(), gs.getCompanions().get(0).getCount(),
                gs.getBuildings().get(0).getCount(), gs.getWorkers().get(0).getCount()));
        removeOneOfEach.run();
        // The second removal takes each count to 0 and drops the entry, so all four lists end up
        // empty.
        assertEquals(0, gs.getItems().size() + gs.getCompanions().size() + gs.getBuildings().size() + gs.getWorkers().size());
    }

    @Test
    public void savedIdsNoLongerInTheCatalogArePaidAsOneChestAndOneKeyEach() {
        gs.addGold(10);
        // The shard is for the champion at catalog index 3, the entry cut off below; the lookup
        // runs while the full catalog is still loaded.
        gs.addItem(GameHelper.championCounter("Dovan"));
        gs.addChampion(GameApplication.champions.get(3));
        gs.addChampion(GameApplication.champions.get(0));
        // A second copy of entry 0, which the reload also pays out, leaving one entry in the
        // collection.
        gs.addChampion(GameApplication.champions.get(0));
        GameDataIO.writeSave(ctx);
        // Only entries 0 to 2 are kept, so the id of entry 3 is missing when the save is applied;
        // newGame reloads the full list for the next test.
        GameApplication.champions = new ArrayList<>(GameApplication.champions.subList(0, 3));
        GameDataIO.saveLoaded = false;
        GameDataIO.applySave(ctx);

        // Dovan's shard, Dovan's collection entry and the second Aelor entry are paid out.
        assertTrue(gs.getItems().isEmpty());
        assertEquals(1, gs.getChampions().size());
        // Three payouts of one chest and one key each give 3 gems and 3 tokens.
        assertEquals(Arrays.asList(3, 3), Arrays.asList(gs.getGems(), gs.getTokens()));
    }
}
