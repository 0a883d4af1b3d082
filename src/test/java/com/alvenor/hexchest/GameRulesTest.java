/*
 * Checks GameHelper's rules against the bundled catalogs on a new game: rank thresholds, percents
 * per kind, offline gold and its text, the timed tap bonus, shop and upgrade prices, essence
 * values, save lookups and a failed download. setUp builds a new game both before and after each
 * test, because the catalogs and the game state are statics that one test replaces and later
 * classes read.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.RequestResult;
import com.alvenor.hexchest.data.item.Label;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data2.SaveGameTest;
import com.alvenor.hexchest.shop.ShopItem;
import com.alvenor.hexchest.tasks.Upgrade;
import com.canhub.cropper.GameHelper;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The game helper's rules: rank, collection percent, offline gold, bonus, prices, essence values, lookups, downloads. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private Context ctx;
    private GameState gs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        gs = SaveGameTest.newGame(ctx);
    }

    @After
    public void reloadCatalogs() {
        // the rank test swaps the catalogs, and later test classes share these statics
        setUp();
    }

    @Test
    public void rankFollowsTheOverallCollectionPercentThresholds() {
        ArrayList<Label> hundred = new ArrayList<>();
        for (int k = 0; k < 100; k++) {
            Label label = new Label();
            label.setKey("c" + k);
            hundred.add(label);
        }
        // Replacing all four catalogs makes the overall total exactly 100, so the number owned
        // equals the percent.
        GameApplication.champions = hundred;
        GameApplication.skins = new ArrayList<>();
        GameApplication.wards = new ArrayList<>();
        GameApplication.icons = new ArrayList<>();
        // Pairs of owned count and expected rank. With 100 items in all, rank rises at 1, 10, 20,
        // 40, 70, 90 and 100 owned, and each step is checked on both sides: 9 owned is rank 1, 10
        // is rank 2.
        int[][] ownedToRank = {{0, 0}, {1, 1}, {9, 1}, {10, 2}, {19, 2}, {20, 3}, {39, 3}, {40, 4}, {69, 4}, {70, 5}, {89, 5}, {90, 6}, {99, 6}, {100, 7}};
        for (int[] row : ownedToRank) {
            while (gs.getChampions().size() < row[0]) gs.addChampion(hundred.get(gs.getChampions().size()));
            assertEquals("owned " + row[0], row[1], GameHelper.currentRank());
        }
    }

    @Test
    public void collectionPercentIsFlooredPerKindAndOverAllItems() {
        // Catalogs: 4 champions, 8 skins, 3 wards, 4 icons.
        gs.addChampion(GameApplication.champions.get(0));
        for (int k = 0; k < 3; k++) gs.addSkin(GameApplication.skins.get(k));
        gs.addWard(GameApplication.wards.get(0));
        // Kind 1: 1 of 4 champions is 25. Kind 2: 3 of 8 skins is 37.5, floored to 37. Kind 3: 1
        // of 3 wards gives 33. Kind 4: no icons gives 0.
        assertEquals(25, GameHelper.collectionPercent(1));
        assertEquals(37, GameHelper.collectionPercent(2));
        assertEquals(33, GameHelper.collectionPercent(3));
        assertEquals(0, GameHelper.collectionPercent(4));
        // Kind 0 counts all items: 5 owned of 4 + 8 + 3 + 4 = 19, and 500 / 19 floors to 26.
        assertEquals(5 * 100 / 19, GameHelper.collectionPercent(0));
    }

    @Test
    public void offlineGoldIsThePassiveGoldPerSecondOverTheTimeAway() {
        // At passive level 0, a week away earns nothing; 604800000 ms still fits in an int.
        assertEquals(0, GameHelper.offlineGold(24 * 60 * 60 * 1000 * 7), 0);
        gs.findUpgrade("upgrade_gold_passive").setLevel(1); // 0.5 gold per second
        // The offline dialog's gold text: exact at two decimals shows exactly, the rest is floored.
        assertEquals("302.40K", GameHelper.formatGold(GameHelper.offlineGold(24 * 60 * 60 * 1000 * 7)));
        // 1234.99 is floored to 1.23K, not rounded to 1.24K. The week above is 604800 s x 0.5 =
        // 302400, shown exactly.
        assertEquals("1.23K", GameHelper.formatGold(1234.99));
        gs.findUpgrade("upgrade_gold_passive").setLevel(4); // 4 x 0.5 gold per second
        // Level 4 gives 2 gold a second, and 60 seconds x 2 = 120.
        assertEquals(120, GameHelper.offlineGold(60000), 1e-9);
    }

    @Test
    public void bonusMultiplierStepsEvery15SecondsUpToTheMultiplierUpgrade() {
        // 14999 ms is still in the first 15-second step; 15000 ms starts the second.
        assertEquals(1, GameHelper.tapBonusMultiplier(14999));
        assertEquals(2, GameHelper.tapBonusMultiplier(15000));
        assertEquals(2, GameHelper.tapBonusMultiplier(29999));
        // 22500 ms is halfway from 15000 to 30000, so progress through the step is 50.
        assertEquals(50, GameHelper.tapBonusProgress(22500));
        assertEquals(3, GameHelper.tapBonusMultiplier(600000)); // level 0: (0 + 3) x 1.0
        assertEquals(100, GameHelper.tapBonusProgress(600000));
        gs.findUpgrade("upgrade_gold_multiplier").setLevel(2);
        // Level 2 raises the cap from 3 to 5. 45000 ms is three whole steps, giving 1 + 3 = 4.
        assertEquals(4, GameHelper.tapBonusMultiplier(45000));
        assertEquals(5, GameHelper.tapBonusMultiplier(600000));
    }

    @Test
    public void shopPriceGrowsPerPurchaseUpToItsCapAndUpgradePricePerLevel() {
        ShopItem epic = GameApplication.shopTabs.get(1).getItems().get(1);
        assertEquals("loot_open_epic", epic.getKey()); // price 150, x1.1, at most 1500
        assertEquals(150, GameHelper.shopItemPrice(epic), 1e-9);
        gs.addCounter("loot_open_epic", 2);
        // Two purchases: 150 x 1.1 x 1.1 = 181.5.
        assertEquals(181.5, GameHelper.shopItemPrice(epic), 1e-9);
        gs.addCounter("loot_open_epic", 50);
        // 52 purchases would push the price past its cap, so it stops at 1500.
        assertEquals(1500, GameHelper.shopItemPrice(epic), 0);
        Upgrade tap = gs.findUpgrade("upgrade_gold_tap"); // 10, x1.15
        assertEquals(10, GameHelper.upgradePrice(tap), 1e-9);
        tap.setLevel(2);
        // Level 2: 10 x 1.15 x 1.15 = 13.225.
        assertEquals(13.225, GameHelper.upgradePrice(tap), 1e-9);
    }

    @Test
    public void disenchantAndUpgradeValuesByKindAndSkinRarity() {
        // A champion disenchants for 90 and costs 270 to upgrade, three times as much.
        assertEquals(90, GameHelper.disenchantEssence(GameHelper.championCounter("Aelor")));
        assertEquals(270, GameHelper.upgradeEssence(GameHelper.championCounter("Aelor")));
        assertEquals(600, GameHelper.disenchantEssence(GameHelper.skinCounter("Cyrra", 2))); // ultimate
        assertEquals(60, GameHelper.disenchantEssence(GameHelper.skinCounter("Aelor", 1))); // common
        assertEquals(30, GameHelper.disenchantEssence(GameHelper.wardCounter(1)));
        assertEquals(90, GameHelper.upgradeEssence(GameHelper.iconCounter(1)));
        // An empty LootItem matches no kind and is worth 0.
        assertEquals(0, GameHelper.disenchantEssence(new LootItem()));
    }

    @Test
    public void saveLookupsGiveANewCounterForAKnownIdAndNullForAnUnknownOne() {
        LabelCounter aelor = GameHelper.championCounter("Aelor");
        // A lookup by key gives a count of 1 and points at the catalog entry itself.
        assertSame(GameApplication.champions.get(0), aelor.getLabel());
        assertEquals(1, aelor.getCount());
        // Each call builds a new counter, so changing one leaves the others as they were.
        assertNotSame(aelor, GameHelper.championCounter("Aelor"));
        assertSame(GameApplication.skins.get(1), GameHelper.skinCounter("Aelor", 2).getReward());
        // Icon id 501 is the fourth catalog entry, while id 500 finds nothing, so ids are not list
        // positions.
        assertSame(GameApplication.icons.get(3), GameHelper.iconCounter(501).getIcon());
        assertNull(GameHelper.championCounter("Nobody"));
        // Aelor has no skin number 3, while number 2 resolves to the second catalog skin above.
        assertNull(GameHelper.skinCounter("Aelor", 3));
        assertNull(GameHelper.wardCounter(99));
        assertNull(GameHelper.iconCounter(500));
    }

    @Test
    public void aDownloadThatFailsIsReportedAsFail() throws Exception {
        // A local test server; the finally stops it even when the assertion fails.
        GameServer server = GameServer.start();
        try {
            // This request fails, and download reports that as RESULT_FAIL instead of throwing.
            RequestResult result = GameHelper.download(ctx, server.base + "/cdn/img/champion/splash/no_wallpaper.png");
            assertEquals(RequestResult.ResultStatus.RESULT_FAIL, result.getStatus());
        } finally {
            server.stop();
        }
    }
}
