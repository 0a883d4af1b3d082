/*
 * Exercises the collection screen with a fixed save: tab labels with owned and total counts, the
 * filter dialog, the item dialog and its skin list, the wallpaper link, and the colour circle's
 * release. setUp loads the catalogs, resets the game state and grants a known set of items, and
 * only then builds the activity, so every test starts from the same counts. After each action the
 * helpers idle the main looper, so posted work has finished before anything is asserted.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.data2.SaveGameTest;
import com.alvenor.hexchest.views.ColorCircleView;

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
public class CollectionActivityTest {
    private ActivityController<CollectionActivity> controller;
    private CollectionActivity collection;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before the activity is built below.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ENABLE_BGM", false).commit();
        // The catalogs are static fields of GameApplication shared across test classes, so they
        // are loaded again for each test.
        GameApplication.champions = GameDataIO.loadChampions(ctx);
        GameApplication.skins = GameDataIO.loadSkins(ctx);
        GameApplication.wards = GameDataIO.loadWards(ctx);
        GameState gs = GameState.getInstance();
        // Loaded first: loading the upgrades asks for the save to be applied again.
        if (gs.getUpgrades().isEmpty()) GameDataIO.loadUpgrades(ctx);
        // reset drops whatever earlier tests left owned, so the grants below make up the whole
        // collection.
        gs.reset();
        GameDataIO.saveLoaded = true;
        // Owned: champions Brakka and Aelor, skins Moonlit Cyrra (mythic) and Storm Brakka
        // (legendary), the first ward, no icons.
        gs.addChampion(GameApplication.champions.get(1));
        gs.addChampion(GameApplication.champions.get(0));
        gs.addSkin(GameApplication.skins.get(4));
        gs.addSkin(GameApplication.skins.get(3));
        gs.addWard(GameApplication.wards.get(0));
        // setup drives the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        collection = controller.get();
        // Lets the work queued during setup run before any test reads the views.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // pause follows the resume done by setup. The system property and the sampler are cleared
        // so later tests don't inherit them.
        controller.pause();
        System.clearProperty("hexchest.wallpaper_host");
        SaveGameTest.stopSampler();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper; Robolectric's paused looper holds
        // posted work until idle is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView showTab(int position) {
        // false skips the page animation, so one idle is enough for the fragment at position to be
        // laid out.
        collection.mCollectionTabPager.setCurrentItem(position, false);
        idle();
        // The cast holds only while the tab fragment's root view is its RecyclerView grid.
        return (RecyclerView) collection.pagerAdapter.getFragment(position).getView();
    }

    /** Taps a grid cell and returns the item dialog. */
    private AlertDialog tapCell(RecyclerView grid, int position) {
        // The click goes to the border view inside the cell. position indexes laid-out children,
        // so the cell must be on screen.
        grid.getChildAt(position).findViewById(R.id.element_collection_border).performClick();
        // getLatestDialog returns the last dialog shown, so if the click opened nothing, an
        // earlier dialog would come back here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Searches the tree depth first for the first ListView. It returns null for a leaf view that
     * isn't a ListView, and for a tree without one.
     */
    private static ListView listView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void tabsShowOwnedAndTotalCounts() {
        // The tab strip's first child holds one view per tab, in the order champions, skins,
        // wards, icons.
        ViewGroup tabs = (ViewGroup) collection.mCollectionTabs.getChildAt(0);
        // 2 champions, 2 skins, 1 ward and 0 icons match the grants in setUp.
        assertEquals(collection.getString(R.string.collection_tab_champions, 2, GameApplication.champions.size()), text(tabs.getChildAt(0)));
        assertEquals(collection.getString(R.string.collection_tab_skins, 2, GameApplication.skins.size()), text(tabs.getChildAt(1)));
        assertEquals(collection.getString(R.string.collection_tab_wards, 1, GameApplication.wards.size()), text(tabs.getChildAt(2)));
        // setUp does not reload GameApplication.icons, so its total is whatever is already set.
        assertEquals(collection.getString(R.string.collection_tab_icons, 0, GameApplication.icons.size()), text(tabs.getChildAt(3)));
    }

    private AlertDialog openFilter() {
        collection.filterView.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void apply(AlertDialog filter) {
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aFilterShowsTheMatchesOrTellsThatNothingMatches() {
        // Tab 1 is the skins grid.
        RecyclerView skins = showTab(1);
        // The rarity boxes start ticked: a name alone filters, and unticking a box narrows.
        AlertDialog filter = openFilter();
        ((EditText) filter.findViewById(R.id.dialog_filter_name)).setText("cyrra");
        apply(filter);
        // Lowercase "cyrra" still matches Moonlit Cyrra, so the name filter ignores case, and only
        // that one cell is left.
        assertEquals(1, skins.getChildCount());
        assertEquals("Moonlit Cyrra", text(tapCell(skins, 0).findViewById(R.id.dialog_collection_info_name)));
        // The name from the last filter is not applied again, so only the rarity narrows: without
        // mythic, the legendary Storm Brakka is the one skin left.
        filter = openFilter();
        ((AppCompatCheckBox) filter.findViewById(R.id.dialog_filter_rarity_mythic)).setChecked(false);
        apply(filter);
        assertEquals(1, skins.getChildCount());
        assertEquals("Storm Brakka", text(tapCell(skins, 0).findViewById(R.id.dialog_collection_info_name)));

        RecyclerView champions = showTab(0);
        filter = openFilter();
        // Champions have no rarity, so their filter dialog hides the rarity boxes.
        assertEquals(View.GONE, filter.findViewById(R.id.dialog_filter_rarity_legendary).getVisibility());
        ((EditText) filter.findViewById(R.id.dialog_filter_name)).setText("zz");
        // "zz" matches no champion: a toast says so, and the grid keeps both cells instead of
        // going empty.
        apply(filter);
        assertEquals(collection.getString(R.string.dialog_filter_empty),
                text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)));
        assertEquals(2, champions.getChildCount());
    }

    @Test
    public void aWhiteCircleTurnsWhiteAgainWhenReleased() {
        // A blank 1x1 bitmap just gives the circle a drawable; only the paint colour of the drawn
        // circle is checked.
        ColorCircleView circle = new ColorCircleView.Builder(collection)
                .setDrawable(new BitmapDrawable(collection.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))).build();
        // A press and a release at the same point; after the release the circle's paint must be
        // white.
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Canvas canvas = new Canvas();
        circle.draw(canvas);
        // getDrawnCircle(0) is the first circle drawn on this canvas.
        assertEquals(Color.WHITE, shadowOf(canvas).getDrawnCircle(0).paint.getColor());
    }

    @Test
    public void theItemDialogShowsAChampionAndItsSkins() {
        // Sorted by key: Aelor, then Brakka.
        AlertDialog info = tapCell(showTab(0), 1);
        assertEquals("Brakka", text(info.findViewById(R.id.dialog_collection_info_name)));
        // Reads as 1 of 2: Brakka has two skins, and only Storm Brakka is owned.
        assertEquals(collection.getString(R.string.collection_info_champion_skins, 1, 2), text(info.findViewById(R.id.dialog_collection_info_skins_text)));

        info.findViewById(R.id.dialog_collection_info_skins).performClick();
        // The skin list opens in a second dialog, so its ListView is found by searching that
        // dialog's decor view.
        ListView list = listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the owned Storm Brakka and row 0 the skin that is not owned.
        View owned = list.getAdapter().getView(1, null, list);
        assertEquals("Storm Brakka", text(owned.findViewById(R.id.dialog_champion_skins_name)));
        assertEquals(collection.getString(R.string.collection_info_champion_skins_owned), text(owned.findViewById(R.id.dialog_champion_skins_owned)));
        View notOwned = list.getAdapter().getView(0, null, list);
        assertEquals(collection.getString(R.string.collection_info_champion_skins_notowned), text(notOwned.findViewById(R.id.dialog_champion_skins_owned)));
    }

    @Test
    public void theWallpaperLinkOpensThePreviewOfASkin() {
        // Points the wallpaper host at a local address and is cleared in tearDown. Only the
        // started intent is checked, so nothing is fetched.
        System.setProperty("hexchest.wallpaper_host", "http://127.0.0.1:8");
        AlertDialog info = tapCell(showTab(1), 0);
        info.findViewById(R.id.dialog_collection_info_extra_wallpaper).performClick();
        // Returns the intent the click started, without launching the preview.
        Intent preview = shadowOf(collection).getNextStartedActivity();
        assertEquals(WallpaperPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The URL is the host property plus a fixed splash path and "<champion>_<skin
        // number>.jpg". The name extra is the same stem without the extension.
        assertEquals("http://127.0.0.1:8/cdn/img/champion/splash/Brakka_2.jpg", preview.getStringExtra("com.alvenor.hexchest.wallpaper_url"));
        assertEquals("Brakka_2", preview.getStringExtra("com.alvenor.hexchest.wallpaper_name"));
    }
}
