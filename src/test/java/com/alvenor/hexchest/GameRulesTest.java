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
import com.canhub.cropper.i_2;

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
        GameApplication.itemsA = hundred;
        GameApplication.itemsC = new ArrayList<>();
        GameApplication.itemsH = new ArrayList<>();
        GameApplication.itemsE = new ArrayList<>();
        int[][] ownedToRank = {{0, 0}, {1, 1}, {9, 1}, {10, 2}, {19, 2}, {20, 3}, {39, 3}, {40, 4}, {69, 4}, {70, 5}, {89, 5}, {90, 6}, {99, 6}, {100, 7}};
        for (int[] row : ownedToRank) {
            while (gs.getChampions().size() < row[0]) gs.addChampion(hundred.get(gs.getChampions().size()));
            assertEquals("owned " + row[0], row[1], i_2.h());
        }
    }

    @Test
    public void collectionPercentIsFlooredPerKindAndOverAllItems() {
        // Catalogs: 4 champions, 8 skins, 3 wards, 4 icons.
        gs.addChampion(GameApplication.itemsA.get(0));
        for (int k = 0; k < 3; k++) gs.addSkin(GameApplication.itemsC.get(k));
        gs.addWard(GameApplication.itemsH.get(0));
        assertEquals(25, i_2.u(1));
        assertEquals(37, i_2.u(2));
        assertEquals(33, i_2.u(3));
        assertEquals(0, i_2.u(4));
        assertEquals(5 * 100 / 19, i_2.u(0));
    }

    @Test
    public void offlineGoldIsThePassiveGoldPerSecondOverTheTimeAway() {
        assertEquals(0, i_2.g(24 * 60 * 60 * 1000 * 7), 0);
        gs.findUpgrade("upgrade_gold_passive").setLevel(1); // 0.5 gold per second
        // The offline dialog's gold text: exact at two decimals shows exactly, the rest is floored.
        assertEquals("302.40K", i_2.q(i_2.g(24 * 60 * 60 * 1000 * 7)));
        assertEquals("1.23K", i_2.q(1234.99));
        gs.findUpgrade("upgrade_gold_passive").setLevel(4); // 4 x 0.5 gold per second
        assertEquals(120, i_2.g(60000), 1e-9);
    }

    @Test
    public void bonusMultiplierStepsEvery15SecondsUpToTheMultiplierUpgrade() {
        assertEquals(1, i_2.b(14999));
        assertEquals(2, i_2.b(15000));
        assertEquals(2, i_2.b(29999));
        assertEquals(50, i_2.c(22500));
        assertEquals(3, i_2.b(600000)); // level 0: (0 + 3) x 1.0
        assertEquals(100, i_2.c(600000));
        gs.findUpgrade("upgrade_gold_multiplier").setLevel(2);
        assertEquals(4, i_2.b(45000));
        assertEquals(5, i_2.b(600000));
    }

    @Test
    public void shopPriceGrowsPerPurchaseUpToItsCapAndUpgradePricePerLevel() {
        ShopItem epic = GameApplication.shopItems.get(1).getItems().get(1);
        assertEquals("loot_open_epic", epic.getKey()); // price 150, x1.1, at most 1500
        assertEquals(150, i_2.e(epic), 1e-9);
        gs.addCounter("loot_open_epic", 2);
        assertEquals(181.5, i_2.e(epic), 1e-9);
        gs.addCounter("loot_open_epic", 50);
        assertEquals(1500, i_2.e(epic), 0);
        Upgrade tap = gs.findUpgrade("upgrade_gold_tap"); // 10, x1.15
        assertEquals(10, i_2.j(tap), 1e-9);
        tap.setLevel(2);
        assertEquals(13.225, i_2.j(tap), 1e-9);
    }

    @Test
    public void disenchantAndUpgradeValuesByKindAndSkinRarity() {
        assertEquals(90, i_2.d(i_2.s("Aelor")));
        assertEquals(270, i_2.i(i_2.s("Aelor")));
        assertEquals(600, i_2.d(i_2.D("Cyrra", 2))); // ultimate
        assertEquals(60, i_2.d(i_2.D("Aelor", 1))); // common
        assertEquals(30, i_2.d(i_2.F(1)));
        assertEquals(90, i_2.i(i_2.z(1)));
        assertEquals(0, i_2.d(new LootItem()));
    }

    @Test
    public void saveLookupsGiveANewCounterForAKnownIdAndNullForAnUnknownOne() {
        LabelCounter aelor = i_2.s("Aelor");
        assertSame(GameApplication.itemsA.get(0), aelor.getLabel());
        assertEquals(1, aelor.getCount());
        assertNotSame(aelor, i_2.s("Aelor"));
        assertSame(GameApplication.itemsC.get(1), i_2.D("Aelor", 2).getReward());
        assertSame(GameApplication.itemsE.get(3), i_2.z(501).getIcon());
        assertNull(i_2.s("Nobody"));
        assertNull(i_2.D("Aelor", 3));
        assertNull(i_2.F(99));
        assertNull(i_2.z(500));
    }

    @Test
    public void aDownloadThatFailsIsReportedAsFail() throws Exception {
        GameServer server = GameServer.start();
        try {
            RequestResult result = i_2.X(ctx, server.base + "/cdn/img/champion/splash/no_wallpaper.png");
            assertEquals(RequestResult.ResultStatus.RESULT_FAIL, result.getStatus());
        } finally {
            server.stop();
        }
    }
}
