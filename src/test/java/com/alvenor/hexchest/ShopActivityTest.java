/*
 * Robolectric tests for the shop screen. They cover buying with each currency, price growth per
 * purchase, purchase limits, bulk buying by long press, recreating the screen and saving purchase
 * counts. setUp turns background music off, resets the shared GameState and builds the screen.
 * Items are reached through the catalog in GameApplication.shopTabs, whose tab index is used as
 * the pager page. open finds an item's page and grid cell and taps it, and buy then presses the
 * dialog's buy button, so each purchase runs through the views a player uses.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.data2.SaveGameTest;
import com.alvenor.hexchest.shop.ShopItem;
import com.alvenor.hexchest.shop.ShopTab;
import com.canhub.cropper.GameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private ActivityController<ShopActivity> controller;
    private ShopActivity shop;
    private GameState gs;

    @Before
    public void setUp() {
        // Background music is switched off before the screen starts; commit() writes
        // synchronously, so the setting is stored before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ENABLE_BGM", false).commit();
        gs = GameState.getInstance();
        gs.reset();
        // The screen loads the shipped catalog again, as a test may change an item of it.
        GameApplication.shopTabs = null;
        // The state each test sets up is what the screen starts with.
        GameDataIO.saveLoaded = true;
        controller = Robolectric.buildActivity(ShopActivity.class).setup();
        shop = controller.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause();
        SaveGameTest.stopSampler();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the tab holding the item, taps the item's name in the grid and returns the purchase dialog. */
    private AlertDialog open(String key) {
        // Searches every tab for the key. The pager shows that tab without animation, and the grid
        // is scrolled so the item's view holder exists before it is clicked.
        ViewPager pager = shop.findViewById(R.id.shop_tab_pager);
        for (int t = 0; t < GameApplication.shopTabs.size(); t++) {
            ShopTab tab = GameApplication.shopTabs.get(t);
            for (int i = 0; i < tab.getItems().size(); i++) {
                if (!tab.getItems().get(i).getKey().equals(key)) continue;
                pager.setCurrentItem(t, false);
                idle();
                for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
                    // Fragments are matched to the tab by identity of their "tab" argument. If
                    // none matches, the search goes on and ends in the AssertionError below.
                    if (f.getArguments().getSerializable("tab") != tab) continue;
                    RecyclerView grid = (RecyclerView) f.getView();
                    grid.scrollToPosition(i);
                    idle();
                    grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.element_shop_item_name).performClick();
                    // The tap opens the purchase dialog, which is now the latest dialog.
                    return (AlertDialog) ShadowDialog.getLatestDialog();
                }
            }
        }
        throw new AssertionError("no shop item " + key);
    }

    private AlertDialog buy(String key) {
        AlertDialog dialog = open(key);
        // Returns the dialog as well, so callers can read its price and count fields after the
        // purchase.
        dialog.findViewById(R.id.dialog_purchase_item_buy).performClick();
        return dialog;
    }

    /**
     * Throws AssertionError if no tab holds the key.
     */
    private static ShopItem item(String key) {
        for (ShopTab tab : GameApplication.shopTabs)
            for (ShopItem item : tab.getItems()) if (item.getKey().equals(key)) return item;
        throw new AssertionError(key);
    }

    /**
     * The same depth-first EditText search as ProfileActivityTest's findInput.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String toastText() {
        // Unlike the settings version, this throws if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    @Test
    public void buysWithGoldEssenceOrGemstonesAtTheCurrentPrice() {
        // A chest costs 500 gold and grants one gem.
        gs.setGold(1200);
        buy("chest");
        assertEquals(700, gs.getGold(), 0.001);
        assertEquals(1, gs.getGems());
        assertEquals(1, gs.getCounter("chest"));
        idle();
        assertEquals("1", ((TextView) shop.findViewById(R.id.info_chests)).getText().toString());

        // Two earlier purchases raise the price of a blue-essence item to 100 * 1.1^2 = 121.
        gs.setCounter("loot_open_unique", 2);
        gs.setCoins(200);
        AlertDialog dialog = buy("loot_open_unique");
        // 200 - 121 leaves 79 coins. The dialog then shows the next price, 100 * 1.1^3 = 133.1,
        // because the counter is now 3.
        assertEquals(79, gs.getCoins());
        assertEquals(3, gs.getCounter("loot_open_unique"));
        assertEquals(GameHelper.formatGold(133.1), ((TextView) dialog.findViewById(R.id.dialog_purchase_item_price)).getText().toString());

        gs.setEnergy(150);
        // 150 energy is exactly the epic opener's price, leaving 0.
        buy("loot_open_epic");
        assertEquals(0, gs.getEnergy());

        // Gemstones are boost 0, at 5 and then 5 * 1.2 = 6; spending all of them removes the boost.
        LootItem gemstones = new LootItem();
        gemstones.setAmount(7);
        gs.addBoost(gemstones);
        // 7 - 5 leaves 2 gemstones. With the amount set to 6, the second price of 6 spends them
        // all and the boost is gone.
        buy("loot_open_legendary");
        assertEquals(2, gs.findBoost(0).getCount());
        gemstones.setAmount(6);
        buy("loot_open_legendary");
        assertFalse(gs.hasBoostId(0));
        assertEquals(2, gs.getItemCount("loot_open_legendary"));
    }

    @Test
    public void thePurchaseLimitStopsBuying() {
        gs.setGold(1_000_000);
        // Four purchases so far and a limit of 5, so the next buy is the last one allowed.
        gs.setCounter("loot_open_fragment", 4);
        AlertDialog dialog = open("loot_open_fragment");
        View limit = dialog.findViewById(R.id.dialog_purchase_limit);
        // The limit notice stays hidden until the limit is reached.
        assertEquals(View.GONE, limit.getVisibility());
        dialog.findViewById(R.id.dialog_purchase_item_buy).performClick();
        assertEquals(1_000_000 - 10000 * 16, gs.getGold(), 0.001);
        assertEquals(View.VISIBLE, limit.getVisibility());
        assertEquals(shop.getString(R.string.shop_buy_count_limited, 5, 5), ((TextView) dialog.findViewById(R.id.dialog_purchase_item_count)).getText().toString());

        // A buy past the limit changes nothing: the counter stays at 5 and only one item was
        // added.
        dialog.findViewById(R.id.dialog_purchase_item_buy).performClick();
        assertEquals(5, gs.getCounter("loot_open_fragment"));
        assertEquals(1, gs.getItemCount("loot_open_fragment"));
    }

    @Test
    public void aPurchaseThePlayerCannotAffordTakesNothing() {
        gs.setGold(499);
        buy("chest");
        assertEquals(499, gs.getGold(), 0.001);
        assertEquals(0, gs.getGems());
        assertEquals(0, gs.getCounter("chest"));
        assertEquals(shop.getString(R.string.common_not_enough_currency, shop.getString(R.string.common_currency_gold)), toastText());
    }

    @Test
    public void longPressBuysTheAmountTypedClampedToWhatIsAffordable() {
        gs.setGold(10000);
        // 10,000 gold buys at most 20 keys, so a key costs 500.
        AlertDialog dialog = open("key");
        assertEquals(shop.getString(R.string.shop_buy_multi_hint), ((TextView) dialog.findViewById(R.id.dialog_purchase_item_count)).getText().toString());
        dialog.findViewById(R.id.dialog_purchase_item_buy).performLongClick();
        AlertDialog bulk = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText amount = editText(bulk.getWindow().getDecorView());
        // The field clamps the typed 30 to 20, the most that is affordable, as it is typed.
        amount.setText("30");
        assertEquals("20", amount.getText().toString());
        bulk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, gs.getGold(), 0.001);
        assertEquals(20, gs.getTokens());
        assertEquals(20, gs.getCounter("key"));
        // The count text switches from the hint to the number bought.
        assertEquals(shop.getString(R.string.shop_buy_count_unlimited, 20), ((TextView) dialog.findViewById(R.id.dialog_purchase_item_count)).getText().toString());
    }

    @Test
    public void longPressBuysNothingPastThePurchaseLimit() {
        gs.setGold(10000);
        // With bonus 5 and 3 already bought, asking for 4 would reach 7, past the limit, so
        // nothing is bought and no gold is spent.
        item("key").setBonus(5);
        gs.setCounter("key", 3);
        open("key").findViewById(R.id.dialog_purchase_item_buy).performLongClick();
        AlertDialog bulk = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(bulk.getWindow().getDecorView()).setText("4");
        bulk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, gs.getCounter("key"));
        assertEquals(10000, gs.getGold(), 0.001);
    }

    @Test
    public void theShopStillSellsAfterTheScreenIsRecreated() {
        gs.setGold(500);
        // recreate() tears down and rebuilds the activity; the pages come back from saved state,
        // not through open().
        controller.recreate();
        shop = controller.get();
        idle();
        // The system restores the pages; the first one's first cell is the chest.
        RecyclerView grid = (RecyclerView) shop.getSupportFragmentManager().getFragments().get(0).getView();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.element_shop_item_name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_purchase_item_buy).performClick();
        // 500 gold buys exactly one chest, so one gem shows the restored page still sells.
        assertEquals(1, gs.getGems());
    }

    @Test
    public void eachItemGrantsWhatItNames() {
        gs.setGold(100_000);
        gs.setCoins(80);
        gs.setPlayerName("Hexer");
        buy("essence_orange");
        buy("essence_blue");
        buy("loot_open_ward");
        buy("other_name_reset");
        // One unit each of orange essence and the ward opener, and the name reset clears "Hexer".
        assertEquals(1, gs.getEnergy());
        assertEquals(1, gs.getCoins());
        assertEquals(1, gs.getItemCount("loot_open_ward"));
        assertEquals("", gs.getPlayerName());
    }

    @Test
    public void purchaseCountsAreSavedAndLoadedBack() {
        gs.setGold(1000);
        gs.setCoins(100);
        buy("chest");
        buy("loot_open_unique");
        GameDataIO.writeSave(shop);

        gs.reset();
        // The loaded flag is cleared before applySave reads the save back into the reset state.
        GameDataIO.saveLoaded = false;
        GameDataIO.applySave(shop);
        assertEquals(1, gs.getCounter("chest"));
        assertEquals(1, gs.getCounter("loot_open_unique"));
        assertEquals(1, gs.getItemCount("loot_open_unique"));
        // One saved purchase of the unique opener makes its price 100 * 1.1 = 110, so the price
        // follows the loaded counter.
        assertEquals(110, GameHelper.shopItemPrice(item("loot_open_unique")), 0.001);
    }
}
