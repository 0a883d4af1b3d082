package com.canhub.cropper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.RequestResult;
import com.alvenor.hexchest.data.item.Badge;
import com.alvenor.hexchest.data.item.BadgeCounter;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data.item.Label;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.Reward;
import com.alvenor.hexchest.data.item.RewardCounter;
import com.alvenor.hexchest.shop.ShopItem;
import com.alvenor.hexchest.tasks.Upgrade;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The game's own static helper: number format, art and names by resource name, rank and
 * collection percent, prices and essence values, save-id lookups, achievements, vibration and
 * downloads. It only shares its package with the image cropper.
 */
public final class GameHelper {

    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc"};
    // Overall collection percent needed for ranks 1 to 7 (the table ProfileActivity shows).
    private static final int[] RANK_PERCENT = {1, 10, 20, 40, 70, 90, 100};
    // Orange essence for one skin shard, by rarity 0..7.
    private static final int[] SKIN_ESSENCE = {60, 90, 120, 180, 300, 600, 120, 180};
    // Continuous tapping time per bonus step: the first step (x2) comes at 15 s.
    private static final long BONUS_STEP = 15000;

    private GameHelper() {}

    /** Gold for labels: whole numbers below 1000, then two decimals and a K/M/B... suffix. */
    public static String formatGold(double amount) {
        if (Math.abs(amount) < 1000) return String.valueOf((long) Math.floor(amount));
        int unit = 0;
        while (Math.abs(amount) >= 1000 && unit < SUFFIXES.length - 1) {
            amount /= 1000;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f%s", BigDecimal.valueOf(amount).setScale(2, RoundingMode.FLOOR), SUFFIXES[unit]);
    }

    /** The drawable of that resource name, or null when there is none. */
    public static Drawable drawableByName(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return id == 0 ? null : ctx.getDrawable(id);
    }

    /** Icon of a currency type: 0 gold, 1 blue essence, 2 orange essence, 3 chest, 4 key, 6 gemstones. */
    public static int currencyIcon(int currencyType) {
        switch (currencyType) {
            case 1: return R.drawable.ic_essence_blue;
            case 2: return R.drawable.ic_essence_orange;
            case 3: return R.drawable.ic_chest;
            case 4: return R.drawable.ic_key;
            case 6: return R.drawable.ic_gemstone;
            default: return R.drawable.ic_gold;
        }
    }

    public static String currencyName(Context ctx, int currencyType) {
        switch (currencyType) {
            case 1: return ctx.getString(R.string.common_currency_essence_blue);
            case 2: return ctx.getString(R.string.common_currency_essence_orange);
            case 3: return ctx.getString(R.string.common_currency_chest);
            case 4: return ctx.getString(R.string.common_currency_key);
            case 6: return ctx.getString(R.string.open_chest_loot_material_gemstone);
            default: return ctx.getString(R.string.common_currency_gold);
        }
    }

    public static Drawable rankIcon(Context ctx, int rank) {
        return drawableByName(ctx, "ic_rank_" + rank);
    }

    /** Rank name; a rank without a name (e.g. from the server) reads as unknown. */
    public static String rankName(Context ctx, int rank) {
        int id = ctx.getResources().getIdentifier("profile_ranking_rank_" + rank, "string", ctx.getPackageName());
        return ctx.getString(id == 0 ? R.string.common_unk : id);
    }

    /** Percent of the catalog owned: 1 champions, 2 skins, 3 wards, 4 icons, 0 all together. */
    public static int collectionPercent(int category) {
        GameState gs = GameState.getInstance();
        int[] owned = {gs.getChampions().size(), gs.getSkins().size(), gs.getWards().size(), gs.getIcons().size()};
        int[] total = {GameApplication.champions.size(), GameApplication.skins.size(), GameApplication.wards.size(), GameApplication.icons.size()};
        int o = 0;
        int t = 0;
        for (int k = 0; k < 4; k++) {
            if (category == 0 || category == k + 1) {
                o += owned[k];
                t += total[k];
            }
        }
        return o * 100 / t;
    }

    /** Rank 0..7 from the overall collection percent. */
    public static int currentRank() {
        int percent = collectionPercent(0);
        int rank = 0;
        while (rank < RANK_PERCENT.length && percent >= RANK_PERCENT[rank]) rank++;
        return rank;
    }

    /** Offline gold: the passive gold per second for the time away. */
    public static double offlineGold(long millis) {
        return GameState.getInstance().calculatePassiveGold() * millis / 1000d;
    }

    /**
     * Bonus multiplier from continuous tapping: 1, then 2 at 15 s and one more every further 15 s,
     * up to the value the gold multiplier upgrade describes: (level + 3) x its multiplier.
     */
    public static int tapBonusMultiplier(long tapMillis) {
        if (tapMillis < BONUS_STEP) return 1;
        Upgrade upgrade = GameState.getInstance().findUpgrade("upgrade_gold_multiplier");
        return (int) Math.min((int) ((upgrade.getLevel() + 3) * upgrade.getEffectPerLevel()), 1 + tapMillis / BONUS_STEP);
    }

    /** Progress 0..100 toward the next bonus step; 100 once the multiplier is at its top (that of an endless tap). */
    public static int tapBonusProgress(long tapMillis) {
        if (tapBonusMultiplier(tapMillis) == tapBonusMultiplier(Long.MAX_VALUE)) return 100;
        return (int) (tapMillis % BONUS_STEP * 100 / BONUS_STEP);
    }

    /** Unit price of a shop item: its price times its multiplier per purchase made, capped by its max price. */
    public static double shopItemPrice(ShopItem item) {
        double price = item.getBasePrice() * Math.pow(item.getRate(), GameState.getInstance().getCounter(item.getKey()));
        return item.getMaxPrice() > 0 ? Math.min(price, item.getMaxPrice()) : price;
    }

    /** Price of an upgrade's next level: base price times its multiplier per level held. */
    public static double upgradePrice(Upgrade upgrade) {
        return upgrade.getBasePrice() * Math.pow(upgrade.getPriceMultiplier(), upgrade.getLevel());
    }

    /** Essence for disenchanting one shard: blue for champions, wards and icons; orange by skin rarity. */
    public static int disenchantEssence(Object counter) {
        if (counter instanceof LabelCounter) return 90;
        if (counter instanceof RewardCounter) return SKIN_ESSENCE[((RewardCounter) counter).getReward().getRarity()];
        if (counter instanceof BadgeCounter || counter instanceof IconCounter) return 30;
        return 0;
    }

    /** Essence to upgrade one shard into the collection: three times its disenchant value. */
    public static int upgradeEssence(Object counter) {
        return disenchantEssence(counter) * 3;
    }

    /** Gold for the n-th defuse of a bomb game. */
    public static int defuseGold(int defusedCount) {
        return 10 * defusedCount;
    }

    public static LabelCounter championCounter(String codename) {
        for (Label label : GameApplication.champions) {
            if (label.getKey().equals(codename)) return new LabelCounter(label);
        }
        return null;
    }

    public static RewardCounter skinCounter(String codename, int index) {
        for (Reward reward : GameApplication.skins) {
            if (reward.getKey().equals(codename) && reward.getIndex() == index) return new RewardCounter(reward);
        }
        return null;
    }

    public static BadgeCounter wardCounter(int id) {
        for (Badge badge : GameApplication.wards) {
            if (badge.getId() == id) return new BadgeCounter(badge);
        }
        return null;
    }

    public static IconCounter iconCounter(int id) {
        for (IconInfo icon : GameApplication.icons) {
            if (icon.getIndex() == id) return new IconCounter(icon);
        }
        return null;
    }

    /** Unlocks an achievement through the games client; nothing when signed out. */
    public static void unlockAchievement(Context ctx, String achievementId) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ctx);
        if (account != null) Games.getAchievementsClient(ctx, account).unlock(achievementId);
    }

    public static void incrementAchievement(Context ctx, String achievementId, int steps) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ctx);
        if (account != null && steps > 0) Games.getAchievementsClient(ctx, account).increment(achievementId, steps);
    }

    public static void vibrate(Context ctx, long millis) {
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ENABLE_VIBRATE", true)) {
            ((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
        }
    }

    /** Downloads the URL into the cache folder; RESULT_OK with the File, RESULT_FAIL on an HTTP error. */
    public static RequestResult download(Context ctx, String url) throws IOException {
        RequestResult result = new RequestResult();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                result.setStatus(RequestResult.ResultStatus.RESULT_FAIL);
                result.setError(RequestResult.DetailsError.DETAILS_INTERNAL);
                return result;
            }
            File file = new File(ctx.getCacheDir(), "download");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
            result.setStatus(RequestResult.ResultStatus.RESULT_OK);
            result.setPayload(file);
        }
        return result;
    }

    /** Sends the player's profile (name, gold, rank, icon) to the profile service. */
    public static void syncProfile() {
        if (GameApplication.profileUrl == null || GameApplication.profileUrl.isEmpty()) return;
        GameState gs = GameState.getInstance();
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("action", "update_profile")
                .addFormDataPart("player_id", gs.getDeviceId())
                .addFormDataPart("name", gs.getPlayerName())
                .addFormDataPart("gold", String.format(Locale.ENGLISH, "%.0f", gs.getGold()))
                .addFormDataPart("rank", String.valueOf(currentRank()))
                .addFormDataPart("icon", String.valueOf(gs.getLevel()))
                .build();
        try {
            new OkHttpClient().newCall(new Request.Builder().url(GameApplication.profileUrl).post(form).build()).execute().close();
        } catch (IOException e) {
            // The sync is best effort; the next profile visit sends it again.
        }
    }
}
