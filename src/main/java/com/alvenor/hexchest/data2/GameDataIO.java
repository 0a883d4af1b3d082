/*
 * Loads the game's static catalogs (wards, skins, icons, shop, upgrades, champions) from JSON raw
 * resources, and reads, writes and checks the player's save file. Each catalog loader reads a raw
 * resource found by name into one string and rejects it unless its app_id and data_type header
 * match. It then turns each array entry into a model object. loadUpgrades registers its upgrades
 * on the GameState singleton and clears the shared saveLoaded flag, so the next applySave
 * reapplies saved upgrade levels. applySave resets the singletons and fills them from the
 * Base64-encoded JSON file "savegame". writeSave builds the same JSON from current state, writes
 * it, and rewrites it when validateSave cannot parse the result.
 */
package com.alvenor.hexchest.data2;

import android.content.Context;
import android.util.Base64;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data.item.BadgeCounter;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data.item.Label;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data.item.Badge;
import com.alvenor.hexchest.data.item.Reward;
import com.alvenor.hexchest.data.item.RewardCounter;
import com.alvenor.hexchest.shop.ShopItem;
import com.alvenor.hexchest.shop.ShopTab;
import com.alvenor.hexchest.tasks.CoinTask;
import com.alvenor.hexchest.tasks.GemTask;
import com.alvenor.hexchest.tasks.ChestTask;
import com.alvenor.hexchest.tasks.RewardTask;
import com.alvenor.hexchest.tasks.Upgrade;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the only state the class keeps is saveLoaded, which loadUpgrades
 * clears and applySave checks and sets.
 */
public class GameDataIO {
    /**
     * Builds the ward list in the same order as the resource's wards array. Any failure, such as a
     * missing resource, a header mismatch or a missing key, is rethrown through sneakyThrow, so
     * the caller receives the original exception type (for example JSONException) without it being
     * declared.
     */
    public static ArrayList<com.alvenor.hexchest.data.item.Badge> loadWards(Context context) {
        ArrayList<com.alvenor.hexchest.data.item.Badge> items = new ArrayList<>();

        try {
            // getIdentifier returns 0 when no raw resource has this name, and openRawResource then
            // throws Resources.NotFoundException, which reaches the catch below and is rethrown.
            int resourceId = context.getResources().getIdentifier("data_wards", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String read;
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so the lines are joined with nothing between them.
            // JSON needs no whitespace between tokens, so a file with one token per line still
            // parses the same.
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
            br.close();
            is.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            // Both header fields must match exactly. getString throws when either key is absent,
            // so a file with no header fails here as well.
            if (!jsonObject.getString("app_id").equals("HXC") ||
                    !jsonObject.getString("data_type").equals("WARDS")) {
                // The message carries both values actually found, so a file placed under the wrong
                // resource name shows which data_type it really holds.
                throw new JSONException("Invalid JSON. Not valid app ID or data type! (" + jsonObject.getString("app_id") + ":" +
                        jsonObject.getString("data_type") + ")");
            }
            // An empty wards array gives an empty list; the array is fetched again on each pass,
            // and the bound is read each time.
            for(int i = 0; i < jsonObject.getJSONArray("wards").length(); i++) {
                JSONObject jo = jsonObject.getJSONArray("wards").getJSONObject(i);
                com.alvenor.hexchest.data.item.Badge ward = new com.alvenor.hexchest.data.item.Badge();

                // The JSON "id" becomes the badge id. writeSave stores getId as a ward's
                // save id, and GameHelper.wardCounter is called with that same number on load, so these must stay
                // paired.
                ward.setId(jo.getInt("id"));
                // name goes to the label and desc to the description. getString throws on an
                // absent key, so every entry needs id, name and desc, or the whole load fails.
                ward.setLabel(jo.getString("name"));
                ward.setDescription(jo.getString("desc"));
                items.add(ward);
            }

        } catch (Exception e) {
            // The type parameter of sneakyThrow is inferred as RuntimeException, so the compiler
            // accepts this without a throws clause. The throw keyword is only for flow analysis,
            // since sneakyThrow never returns normally.
            throw sneakyThrow(e);
        }
        return items;
    }

    /**
     * Builds the skin list from the skins array of data_skins, checked against the SKINS header,
     * in file order, with failures rethrown unchanged.
     */
    public static ArrayList<com.alvenor.hexchest.data.item.Reward> loadSkins(Context context) {
        ArrayList<com.alvenor.hexchest.data.item.Reward> items = new ArrayList<>();

        try {
            int resourceId = context.getResources().getIdentifier("data_skins", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String read;
            StringBuilder sb = new StringBuilder();
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
            br.close();
            is.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (!jsonObject.getString("app_id").equals("HXC") ||
                    !jsonObject.getString("data_type").equals("SKINS")) {
                throw new JSONException("Invalid JSON. Not valid app ID or data type! (" + jsonObject.getString("app_id") + ":" +
                        jsonObject.getString("data_type") + ")");
            }
            for(int i = 0; i < jsonObject.getJSONArray("skins").length(); i++) {
                JSONObject jo = jsonObject.getJSONArray("skins").getJSONObject(i);
                com.alvenor.hexchest.data.item.Reward reward = new com.alvenor.hexchest.data.item.Reward();

                // "parent" and "index" land in key and index. The save writes these two back as
                // "codename" and "index" for every skin entry.
                reward.setKey(jo.getString("parent"));
                // name becomes the subtitle; parent, name, index and rarity are required, so an
                // entry lacking any of them aborts the whole load.
                reward.setSubtitle(jo.getString("name"));
                reward.setIndex(jo.getInt("index"));
                // rarity is read with getInt, which coerces a numeric JSON value to int by
                // truncation, so 2.7 would be stored as 2.
                reward.setRarity(jo.getInt("rarity"));
                // llw_id and vol_id are optional. When absent, title and hint keep whatever a new
                // Reward holds.
                if (jo.has("llw_id")) {
                    reward.setTitle(jo.getString("llw_id"));
                }
                if (jo.has("vol_id")) {
                    reward.setHint(jo.getString("vol_id"));
                }
                items.add(reward);
            }

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return items;
    }

    /**
     * Builds the icon list from the icons array of data_icons, checked against the ICONS header,
     * with failures rethrown unchanged.
     */
    public static ArrayList<com.alvenor.hexchest.data.item.IconInfo> loadIcons(Context context) {
        ArrayList<com.alvenor.hexchest.data.item.IconInfo> items = new ArrayList<>();

        try {
            int resourceId = context.getResources().getIdentifier("data_icons", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String read;
            StringBuilder sb = new StringBuilder();
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
            br.close();
            is.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (!jsonObject.getString("app_id").equals("HXC") ||
                    !jsonObject.getString("data_type").equals("ICONS")) {
                throw new JSONException("Invalid JSON. Not valid app ID or data type! (" + jsonObject.getString("app_id") + ":" +
                        jsonObject.getString("data_type") + ")");
            }
            for(int i = 0; i < jsonObject.getJSONArray("icons").length(); i++) {
                JSONObject jo = jsonObject.getJSONArray("icons").getJSONObject(i);
                com.alvenor.hexchest.data.item.IconInfo iconInfo = new com.alvenor.hexchest.data.item.IconInfo();

                // The JSON id is stored as the index. writeSave writes getIndex as an icon's save
                // id, and applySave passes that id to GameHelper.iconCounter, so this mapping is
                // what lets icons survive a save and load.
                iconInfo.setIndex(jo.getInt("id"));
                iconInfo.setLabel(jo.getString("name"));
                iconInfo.setFallback(jo.getString("desc"));
                items.add(iconInfo);
            }

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return items;
    }

    /**
     * Builds shop tabs, each holding its own items, from the two-level tabs/items structure of
     * data_shop, checked against the SHOP header. writeSave later walks the tabs held in
     * GameApplication.shopTabs to decide which shop items get saved.
     */
    public static ArrayList<com.alvenor.hexchest.shop.ShopTab> loadShop(Context context) {
        ArrayList<com.alvenor.hexchest.shop.ShopTab> items = new ArrayList<>();

        try {
            int resourceId = context.getResources().getIdentifier("data_shop", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String read;
            StringBuilder sb = new StringBuilder();
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
            br.close();
            is.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (!jsonObject.getString("app_id").equals("HXC") ||
                    !jsonObject.getString("data_type").equals("SHOP")) {
                throw new JSONException("Invalid JSON. Not valid app ID or data type! (" + jsonObject.getString("app_id") + ":" +
                        jsonObject.getString("data_type") + ")");
            }
            for(int i = 0; i < jsonObject.getJSONArray("tabs").length(); i++) {
                JSONObject jo = jsonObject.getJSONArray("tabs").getJSONObject(i);
                com.alvenor.hexchest.shop.ShopTab tab = new com.alvenor.hexchest.shop.ShopTab();

                tab.setKey(jo.getString("tab_id"));
                // A tab whose items array is empty is still added, with no items.
                for(int j = 0; j < jo.getJSONArray("items").length(); j++) {
                    JSONObject jo2 = jo.getJSONArray("items").getJSONObject(j);
                    com.alvenor.hexchest.shop.ShopItem item = new com.alvenor.hexchest.shop.ShopItem();

                    item.setKey(jo2.getString("id"));
                    item.setCurrency(jo2.getInt("currency"));
                    item.setBasePrice(jo2.getInt("price"));
                    // Two JSON keys map to setters of different names: max_purchase goes to bonus
                    // and multi_type goes to limit. The resource file must use the JSON names.
                    item.setBonus(jo2.getInt("max_purchase"));
                    // price_multiplier is the only shop value read as a double. The integer fields
                    // are read with getInt, which truncates a fractional number.
                    item.setRate(jo2.getDouble("price_multiplier"));
                    item.setLimit(jo2.getInt("multi_type"));
                    item.setMaxPrice(jo2.getInt("max_price"));
                    tab.addItem(item);
                }
                items.add(tab);
            }

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return items;
    }

    /**
     * Unlike the other loaders, keeps no local list. Each upgrade is added to the GameState
     * singleton, and the returned list is whatever GameState.getUpgrades holds afterwards, which
     * can include upgrades registered earlier.
     */
    public static ArrayList<Upgrade> loadUpgrades(Context context) {

        try {
            int resourceId = context.getResources().getIdentifier("data_upgrades", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String read;
            StringBuilder sb = new StringBuilder();
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
            br.close();
            is.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (!jsonObject.getString("app_id").equals("HXC") ||
                    !jsonObject.getString("data_type").equals("UPGRADES")) {
                throw new JSONException("Invalid JSON. Not valid app ID or data type! (" + jsonObject.getString("app_id") + ":" +
                        jsonObject.getString("data_type") + ")");
            }
            for(int i = 0; i < jsonObject.getJSONArray("upgrades").length(); i++) {
                JSONObject jo = jsonObject.getJSONArray("upgrades").getJSONObject(i);

                Upgrade upgrade;
                // The id picks the subclass here and is read again below as the key. For example,
                // "upgrade_gold_tap_2" matches the second pattern and becomes a ChestTask.
                String upgradeCodename = jo.getString("id");
                // The id is matched by substring and the first match wins. An id containing two of
                // these patterns gets the earlier class. An id matching none becomes a plain
                // Upgrade.
                if (upgradeCodename.contains("upgrade_gold_passive")) {
                    upgrade = new RewardTask();
                } else if(upgradeCodename.contains("upgrade_gold_tap")) {
                    upgrade = new ChestTask();
                } else if(upgradeCodename.contains("upgrade_chance_essence_orange")) {
                    upgrade = new GemTask();
                } else if(upgradeCodename.contains("upgrade_chance_essence_blue")) {
                    upgrade = new CoinTask();
                } else {
                    upgrade = new Upgrade();
                }
                upgrade.setKey(jo.getString("id"));
                upgrade.setCurrency(jo.getInt("currency"));
                upgrade.setBasePrice(jo.getInt("base_price"));
                upgrade.setMaxLevel(jo.getInt("max_level"));
                // price_multiplier and upgrade_multiplier are both doubles, while base_price,
                // currency and max_level are integers.
                upgrade.setPriceMultiplier(jo.getDouble("price_multiplier"));
                upgrade.setEffectPerLevel(jo.getDouble("upgrade_multiplier"));
                // required_upgrade is optional. Without it the required upgrade is left unset.
                if (jo.has("required_upgrade")) {
                    upgrade.setRequiredUpgrade(jo.getString("required_upgrade"));
                }
                // Registering on the singleton is what lets applySave find each upgrade by key
                // through findUpgrade when it restores saved levels.
                GameState.getInstance().addUpgrade(upgrade);

            }
            // The first GameState.getInstance() applied the save while no upgrade existed yet, so
            // their saved levels were skipped: the next applySave reads the save again.
            saveLoaded = false;

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        // Read from GameState again, after the loop, so the result matches the registered
        // upgrades.
        return GameState.getInstance().getUpgrades();
    }

    /**
     * Builds the champion list from the champions array of data_champions, checked against the
     * CHAMPIONS header, with failures rethrown unchanged.
     */
    public static ArrayList<Label> loadChampions(Context context) {
        ArrayList<com.alvenor.hexchest.data.item.Label> items = new ArrayList<>();

        try {
            int resourceId = context.getResources().getIdentifier("data_champions", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String read;
            StringBuilder sb = new StringBuilder();
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
            br.close();
            is.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (!jsonObject.getString("app_id").equals("HXC") ||
                    !jsonObject.getString("data_type").equals("CHAMPIONS")) {
                throw new JSONException("Invalid JSON. Not valid app ID or data type! (" + jsonObject.getString("app_id") + ":" +
                        jsonObject.getString("data_type") + ")");
            }
            for(int i = 0; i < jsonObject.getJSONArray("champions").length(); i++) {
                JSONObject jo = jsonObject.getJSONArray("champions").getJSONObject(i);
                com.alvenor.hexchest.data.item.Label champion = new com.alvenor.hexchest.data.item.Label();

                // codename becomes the key. writeSave writes getKey back as codename, and
                // applySave resolves it through GameHelper.championCounter, so this key links
                // saved champions to the catalog.
                champion.setKey(jo.getString("codename"));
                champion.setSubtitle(jo.getString("name"));
                // As for skins, llw_id and vol_id are optional, and an absent one leaves the title
                // or hint unset.
                if (jo.has("llw_id")) {
                    champion.setTitle(jo.getString("llw_id"));
                }
                if (jo.has("vol_id")) {
                    champion.setHint(jo.getString("vol_id"));
                }
                items.add(champion);
            }

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return items;
    }

    /**
     * Set after a save file has been read to the end, or when there is no save file. Once true,
     * applySave does nothing until something clears it.
     */
    public static boolean saveLoaded;

    /**
     * Replaces the in-memory game state with the contents of the save file, unless saveLoaded is
     * already set. The three singletons are reset before the file is even checked, so a missing
     * file leaves fresh defaults. A parse failure midway leaves whatever was filled so far, with
     * saveLoaded still false, so the next call resets and tries again.
     */
    public static void applySave(Context context) {
        if (saveLoaded) {
            return;
        }
        GameState nm = GameState.getInstance();
        // Resetting first keeps repeated calls from piling loot and collection entries on top of
        // earlier ones.
        nm.reset();
        GameStats.getInstance().resetInstance();
        ProgressStore.getInstance().resetInstance();
        // GameState is fetched again after the resets, so pd is whatever getInstance returns at
        // this point.
        GameState pd = GameState.getInstance();

        try {
            // Looks in the app's internal files directory, which is where openFileInput and
            // openFileOutput resolve the same name.
            File savefile = new File(context.getFilesDir(), "savegame");
            if (savefile.exists()) {
                DataInputStream is = new DataInputStream(new BufferedInputStream(context.openFileInput("savegame")));

                byte[] buf = new byte[is.available()];
                is.readFully(buf);
                is.close();
                // The file holds Base64 text with no line breaks, as writeSave produces. It is
                // decoded to bytes and read as UTF-8 JSON.
                JSONObject saveData = new JSONObject(new String(Base64.decode(buf, Base64.NO_WRAP), "UTF-8"));


                JSONObject playerData = saveData.getJSONObject("player_data");
                // id, name and icon are optional, but gold, chests, keys and both essences are
                // required. A missing one throws, skipping everything after it and leaving
                // saveLoaded false.
                if (playerData.has("id")) {
                    pd.setDeviceId(playerData.getString("id"));
                }
                if (playerData.has("name")) {
                    pd.setPlayerName(playerData.getString("name"));
                }
                if (playerData.has("icon")) {
                    // The icon field holds the level, and writeSave writes getLevel under the same
                    // key.
                    pd.setLevel(playerData.getInt("icon"));
                }
                pd.setGold(playerData.getDouble("gold"));
                pd.setPreviousGold(pd.getGold());
                // The save keys map to differently named state: chests to gems, keys to tokens,
                // essence_blue to coins and essence_orange to energy. writeSave uses the same
                // pairs in reverse.
                pd.setGems(playerData.getInt("chests"));
                pd.setTokens(playerData.getInt("keys"));
                pd.setCoins(playerData.getInt("essence_blue"));
                pd.setEnergy(playerData.getInt("essence_orange"));

                // Saved levels are applied only to upgrades already registered. An id with no
                // match is skipped silently. For example, a saved upgrade_gold_tap at level 5
                // restores nothing if loadUpgrades has not yet registered that upgrade.
                for(int i = 0; i < playerData.getJSONArray("upgrades").length(); i++) {
                    String codename = playerData.getJSONArray("upgrades").getJSONObject(i).getString("id");
                    int level = playerData.getJSONArray("upgrades").getJSONObject(i).getInt("level");
                    if (pd.findUpgrade(codename) != null) {
                        pd.findUpgrade(codename).setLevel(level);
                    }

                }

                for(int i = 0; i < playerData.getJSONArray("loot_champions").length(); i++) {
                    // When GameHelper.championCounter returns null for a saved codename, the entry is dropped and one
                    // gem plus one token are credited instead. The same exchange applies to every
                    // loot and collection list below. For example, three such entries add 3 gems
                    // and 3 tokens.
                    LabelCounter champion = GameHelper.championCounter(playerData.getJSONArray("loot_champions").getJSONObject(i).getString("codename"));
                    if (champion == null) {
                        GameState.getInstance().addGems(1);
                        GameState.getInstance().addTokens(1);
                    } else {
                        champion.setCount(playerData.getJSONArray("loot_champions").getJSONObject(i).getInt("amount"));
                        pd.addItem(champion);
                    }

                }

                // A skin is identified by its codename and index together, and both are required
                // in every entry.
                for(int i = 0; i < playerData.getJSONArray("loot_skins").length(); i++) {
                    RewardCounter skin = GameHelper.skinCounter(playerData.getJSONArray("loot_skins").getJSONObject(i).getString("codename"),
                                    playerData.getJSONArray("loot_skins").getJSONObject(i).getInt("index"));
                    if (skin == null) {
                        GameState.getInstance().addGems(1);
                        GameState.getInstance().addTokens(1);
                    } else {
                        skin.setCount(playerData.getJSONArray("loot_skins").getJSONObject(i).getInt("amount"));
                        pd.addCompanion(skin);
                    }

                }
                // loot_wards and loot_icons are read only when present, so a save without them
                // still loads. loot_champions, loot_skins and loot_materials have no such check
                // and must exist.
                if (playerData.has("loot_wards")) {
                    for (int i = 0; i < playerData.getJSONArray("loot_wards").length(); i++) {
                        BadgeCounter ward = GameHelper.wardCounter(playerData.getJSONArray("loot_wards").getJSONObject(i).getInt("id"));
                        if (ward == null) {
                            GameState.getInstance().addGems(1);
                            GameState.getInstance().addTokens(1);
                        } else {
                            ward.setCount(playerData.getJSONArray("loot_wards").getJSONObject(i).getInt("amount"));
                            pd.addBuilding(ward);
                        }

                    }
                }
                if (playerData.has("loot_icons")) {
                    for (int i = 0; i < playerData.getJSONArray("loot_icons").length(); i++) {
                        IconCounter icon = GameHelper.iconCounter(playerData.getJSONArray("loot_icons").getJSONObject(i).getInt("id"));
                        if (icon == null) {
                            GameState.getInstance().addGems(1);
                            GameState.getInstance().addTokens(1);
                        } else {
                            icon.setCount(playerData.getJSONArray("loot_icons").getJSONObject(i).getInt("amount"));
                            pd.addWorker(icon);
                        }

                    }
                }
                // Materials are not looked up, so there is no gem-and-token exchange. Each entry
                // becomes a LootItem whose type is the saved id. Its amount comes from the value
                // that writeSave took from getCount.
                for(int i = 0; i < playerData.getJSONArray("loot_materials").length(); i++) {
                    int id = playerData.getJSONArray("loot_materials").getJSONObject(i).getInt("id");

                    LootItem item = new LootItem();
                    item.setType(id);
                    item.setAmount(playerData.getJSONArray("loot_materials").getJSONObject(i).getInt("amount"));
                    pd.addBoost(item);
                }


                // For collections, an entry is exchanged for one gem and one token when the lookup
                // fails, and also when hasEntry already reports the item as held. Otherwise only
                // the bare item is added, with no count.
                for(int i = 0; i < playerData.getJSONArray("collection_champions").length(); i++) {

                    LabelCounter champion = GameHelper.championCounter(playerData.getJSONArray("collection_champions").getJSONObject(i).getString("codename"));
                    if (champion == null || pd.hasEntry(champion.getLabel())) {
                        GameState.getInstance().addGems(1);
                        GameState.getInstance().addTokens(1);
                    } else {
                        pd.addChampion(champion.getLabel());
                    }
                }

                for(int i = 0; i < playerData.getJSONArray("collection_skins").length(); i++) {
                    RewardCounter skin = GameHelper.skinCounter(playerData.getJSONArray("collection_skins").getJSONObject(i).getString("codename"),
                            playerData.getJSONArray("collection_skins").getJSONObject(i).getInt("index"));
                    // Same rule as champions: an unknown codename and index pair, or a skin
                    // already held, gives 1 gem and 1 token instead.
                    if (skin == null || pd.hasEntry(skin.getReward())) {
                        GameState.getInstance().addGems(1);
                        GameState.getInstance().addTokens(1);
                    } else {
                        pd.addSkin(skin.getReward());
                    }

                }
                // collection_wards and collection_icons are optional here, like their loot lists.
                if (playerData.has("collection_wards")) {
                    for (int i = 0; i < playerData.getJSONArray("collection_wards").length(); i++) {
                        BadgeCounter ward = GameHelper.wardCounter(playerData.getJSONArray("collection_wards").getJSONObject(i).getInt("id"));
                        if (ward == null || pd.hasEntry(ward.getBadge())) {
                            GameState.getInstance().addGems(1);
                            GameState.getInstance().addTokens(1);
                        } else {
                            pd.addWard(ward.getBadge());
                        }

                    }
                }
                if (playerData.has("collection_icons")) {
                    for (int i = 0; i < playerData.getJSONArray("collection_icons").length(); i++) {
                        IconCounter icon = GameHelper.iconCounter(playerData.getJSONArray("collection_icons").getJSONObject(i).getInt("id"));
                        if (icon == null || pd.hasEntry(icon.getIcon())) {
                            GameState.getInstance().addGems(1);
                            GameState.getInstance().addTokens(1);
                        } else {
                            pd.addIcon(icon.getIcon());
                        }

                    }
                }
                // The shared_game flag drives the paused state, and writeSave writes isPaused back
                // under this key.
                pd.setPaused(playerData.getBoolean("shared_game"));


                JSONObject shopData = saveData.getJSONObject("shop_data");
                // Each saved shop entry sets two counters keyed by its id. The id is passed
                // through without being checked against the shop catalog.
                for(int i = 0; i < shopData.getJSONArray("items").length(); i++) {
                    String itemId = shopData.getJSONArray("items").getJSONObject(i).getString("id");
                    pd.setTimedCounter(itemId,
                            shopData.getJSONArray("items").getJSONObject(i).getInt("owned_count"));
                    pd.setCounter(itemId,
                            shopData.getJSONArray("items").getJSONObject(i).getInt("purchase_count"));
                }


                // Statistics keys differ from the GameStats property names (for example total_taps
                // to gamesPlayed, total_gold_earn_passive to totalEarnings). writeSave and
                // validateSave use the same keys, so renaming one means changing all three
                // methods.
                GameStats stats = GameStats.getInstance();
                JSONObject data = saveData.getJSONObject("statistics_data");
                stats.setGamesPlayed(data.getInt("total_taps"));
                stats.setPlayTimeMillis(data.getLong("time_tapping"));
                // time_tapping and max_time_tapping are read as longs, while the tap and essence
                // counts are ints.
                stats.setLastSessionMillis(data.getLong("max_time_tapping"));
                stats.setBestAverageScore(data.getDouble("max_gold_second"));
                stats.setTotalScore(data.getDouble("total_gold_earn"));
                stats.setGoldByTap(data.getDouble("total_gold_earn_tap"));
                stats.setTotalEarnings(data.getDouble("total_gold_earn_passive"));
                stats.setGoldByMinigames(data.getDouble("total_gold_earn_minigames"));
                stats.setChestsByTap(data.getInt("chest_earn_tap"));
                stats.setKeysByTap(data.getInt("key_earn_tap"));
                stats.setBlueEssenceByTap(data.getInt("blue_essence_earn_tap"));
                stats.setOrangeEssenceByTap(data.getInt("orange_essence_earn_tap"));
                stats.setOpenedCount(data.getInt("open_chests"));
                stats.setForgedCount(data.getInt("forge_shards"));
                stats.setDisenchantedCount(data.getInt("disenchant_shards"));
                stats.setUpgradedCount(data.getInt("upgrade_shards"));

                ProgressStore progress = ProgressStore.getInstance();
                JSONObject achievementsData = saveData.getJSONObject("achievements_data");
                // Single achievements carry a completed flag and go to unlock. Increasing ones
                // carry a progress count and go to setCount.
                for(int i = 0; i < achievementsData.getJSONArray("single_achievements").length(); i++) {
                    progress.unlock(achievementsData.getJSONArray("single_achievements").getJSONObject(i).getString("id"),
                            achievementsData.getJSONArray("single_achievements").getJSONObject(i).getBoolean("completed"));
                }
                for(int i = 0; i < achievementsData.getJSONArray("increasing_achievements").length(); i++) {
                    progress.setCount(achievementsData.getJSONArray("increasing_achievements").getJSONObject(i).getString("id"),
                            achievementsData.getJSONArray("increasing_achievements").getJSONObject(i).getInt("progress"));
                }


                // Reached only after every required section has parsed, so the flag marks a
                // complete load.
                saveLoaded = true;
            } else {
                // No save file yet: the fresh game counts as applied, so later screens keep it.
                saveLoaded = true;
            }


        } catch (Exception e) {
        }


    }

    /**
     * Serializes the current game state to the save file in the format applySave reads. Nothing is
     * written while gold is zero or negative, so such a state never replaces an existing file.
     * After writing, the file is read back through validateSave.
     */
    public static void writeSave(Context context) {
        if (GameState.getInstance().getGold() <= 0) {
            return;
        }
        try {
            JSONObject saveData = new JSONObject();

            GameState pd = GameState.getInstance();
            // Player data
            JSONObject playerData = new JSONObject();
            // Player fields use the same keys and pairings that applySave reads, for example gems
            // under chests and tokens under keys.
            playerData.put("id", pd.getDeviceId());
            playerData.put("name", pd.getPlayerName());
            playerData.put("icon", pd.getLevel());
            playerData.put("gold", pd.getGold());
            playerData.put("chests", pd.getGems());
            playerData.put("keys", pd.getTokens());
            playerData.put("essence_blue", pd.getCoins());
            playerData.put("essence_orange", pd.getEnergy());

            JSONArray upgrades = new JSONArray();
            // Every registered upgrade is written with its current level, including those still at
            // their starting level.
            for (Upgrade u : pd.getUpgrades()) {
                JSONObject upgrade = new JSONObject();
                upgrade.put("id", u.getKey());
                upgrade.put("level", u.getLevel());
                upgrades.put(upgrade);
            }
            playerData.put("upgrades", upgrades);

            JSONArray championLoot = new JSONArray();
            // Loot champions are written in the order getItems returns them, as codename and
            // amount pairs that applySave resolves through GameHelper.championCounter.
            for (LabelCounter lab : pd.getItems()) {
                JSONObject champion = new JSONObject();
                champion.put("codename", lab.getLabel().getKey());
                champion.put("amount", lab.getCount());
                championLoot.put(champion);
            }
            playerData.put("loot_champions", championLoot);

            JSONArray skinLoot = new JSONArray();
            for (RewardCounter rm : pd.getCompanions()) {
                JSONObject skin = new JSONObject();
                skin.put("codename", rm.getReward().getKey());
                // The index is written next to the codename because applySave needs both to find
                // the skin again.
                skin.put("index", rm.getReward().getIndex());
                skin.put("amount", rm.getCount());
                skinLoot.put(skin);
            }
            playerData.put("loot_skins", skinLoot);

            JSONArray wardLoot = new JSONArray();
            for (BadgeCounter wm : pd.getBuildings()) {
                JSONObject ward = new JSONObject();
                // A ward's save id is its badge id, matching how loadWards fills Badge and how
                // applySave calls GameHelper.wardCounter.
                ward.put("id", wm.getBadge().getId());
                ward.put("amount", wm.getCount());
                wardLoot.put(ward);
            }
            playerData.put("loot_wards", wardLoot);

            JSONArray iconLoot = new JSONArray();
            for (IconCounter im : pd.getWorkers()) {
                JSONObject icon = new JSONObject();
                // An icon's save id is its index, the value loadIcons filled from the resource's
                // id.
                icon.put("id", im.getIcon().getIndex());
                icon.put("amount", im.getCount());
                iconLoot.put(icon);
            }
            playerData.put("loot_icons", iconLoot);

            JSONArray boostLoot = new JSONArray();
            for (LootItem im : pd.getBoosts()) {
                JSONObject boost = new JSONObject();
                // Materials are saved as type and count. applySave rebuilds them with setType and
                // setAmount.
                boost.put("id", im.getType());
                boost.put("amount", im.getCount());
                boostLoot.put(boost);
            }
            playerData.put("loot_materials", boostLoot);

            JSONArray championCollection = new JSONArray();
            // Collection entries carry only the identifying fields, with no amount, since
            // applySave adds bare items for collections.
            for (Label lab : pd.getChampions()) {
                JSONObject champion = new JSONObject();
                champion.put("codename", lab.getKey());
                championCollection.put(champion);
            }
            playerData.put("collection_champions", championCollection);

            JSONArray skinCollection = new JSONArray();
            for (Reward rm : pd.getSkins()) {
                JSONObject skin = new JSONObject();
                skin.put("codename", rm.getKey());
                skin.put("index", rm.getIndex());
                skinCollection.put(skin);
            }
            playerData.put("collection_skins", skinCollection);

            JSONArray wardCollection = new JSONArray();
            for (Badge wm : pd.getWards()) {
                JSONObject ward = new JSONObject();
                ward.put("id", wm.getId());
                wardCollection.put(ward);
            }
            playerData.put("collection_wards", wardCollection);

            JSONArray iconCollection = new JSONArray();
            for (IconInfo im : pd.getIcons()) {
                JSONObject icon = new JSONObject();
                icon.put("id", im.getIndex());
                iconCollection.put(icon);
            }
            playerData.put("collection_icons", iconCollection);

            playerData.put("shared_game", pd.isPaused());
            saveData.put("player_data", playerData);

            // Shop data
            JSONObject shopData = new JSONObject();
            JSONArray shopItems = new JSONArray();
            // Shop entries come from the catalog in GameApplication.shopTabs, not from the saved
            // counters. Every catalog item is written, with its counts, even if never bought, and
            // a counter whose id is not in any tab is not saved.
            for (ShopTab st : GameApplication.shopTabs) {
                for (ShopItem sv : st.getItems()) {
                    JSONObject shopItem = new JSONObject();
                    shopItem.put("id", sv.getKey());
                    // owned_count comes from getItemCount and purchase_count from getCounter.
                    // applySave feeds them to setTimedCounter and setCounter.
                    shopItem.put("owned_count", pd.getItemCount(sv.getKey()));
                    shopItem.put("purchase_count", pd.getCounter(sv.getKey()));
                    shopItems.put(shopItem);
                }
            }
            shopData.put("items", shopItems);
            saveData.put("shop_data", shopData);


            // Statistics data
            GameStats stats = GameStats.getInstance();
            JSONObject data = new JSONObject();
            // Same key-to-property mapping as in applySave, written in reverse.
            data.put("total_taps", stats.getGamesPlayed());
            data.put("time_tapping", stats.getPlayTimeMillis());
            data.put("max_time_tapping", stats.getLastSessionMillis());
            data.put("max_gold_second", stats.getBestAverageScore());
            data.put("total_gold_earn", stats.getTotalScore());
            data.put("total_gold_earn_tap", stats.getGoldByTap());
            data.put("total_gold_earn_passive", stats.getTotalEarnings());
            data.put("total_gold_earn_minigames", stats.getGoldByMinigames());
            data.put("chest_earn_tap", stats.getChestsByTap());
            data.put("key_earn_tap", stats.getKeysByTap());
            data.put("blue_essence_earn_tap", stats.getBlueEssenceByTap());
            data.put("orange_essence_earn_tap", stats.getOrangeEssenceByTap());
            data.put("open_chests", stats.getOpenedCount());
            data.put("forge_shards", stats.getForgedCount());
            data.put("disenchant_shards", stats.getDisenchantedCount());
            data.put("upgrade_shards", stats.getUpgradedCount());
            saveData.put("statistics_data", data);

            ProgressStore progress = ProgressStore.getInstance();
            JSONObject achievementsData = new JSONObject();

            JSONArray singleAchievements = new JSONArray();
            // Each flag becomes an id and completed pair, and each counter below an id and
            // progress pair, in the maps' iteration order.
            for (Map.Entry<String, Boolean> f : progress.getFlags().entrySet()) {
                JSONObject achievement = new JSONObject();
                achievement.put("id", f.getKey());
                achievement.put("completed", f.getValue());
                singleAchievements.put(achievement);
            }
            achievementsData.put("single_achievements", singleAchievements);

            JSONArray increasingAchievements = new JSONArray();
            for (Map.Entry<String, Integer> f : progress.getCounters().entrySet()) {
                JSONObject achievement = new JSONObject();
                achievement.put("id", f.getKey());
                achievement.put("progress", f.getValue());
                increasingAchievements.put(achievement);
            }
            achievementsData.put("increasing_achievements", increasingAchievements);
            saveData.put("achievements_data", achievementsData);

            // Saving data
            DataOutputStream os = new DataOutputStream(new BufferedOutputStream(context.openFileOutput("savegame", 0)));
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android, matching
                // the UTF-8 decode in applySave. NO_WRAP keeps line breaks out of the Base64 text.
                os.write(Base64.encode(saveData.toString().getBytes(), Base64.NO_WRAP));
            } finally {
                // Closing in finally flushes the buffered bytes to the file before validateSave
                // reads it.
                os.close();
            }
            // When the written file does not parse back, writeSave runs again from the start and
            // rebuilds the JSON from the current state.
            if(!validateSave(context)) {
                writeSave(context);
            }
        } catch (Exception e) {
            // Any failure while building or writing prints a marker to standard output and leaves
            // the method without rethrowing.
            System.out.println("err");
        }

    }

    /**
     * Re-reads the save file and calls a typed getter for each required key. Each getter throws
     * JSONException when the key is missing or the value cannot be coerced, for example
     * "gold":"abc", and any exception makes the result false. A missing file counts as valid.
     */
    private static boolean validateSave(Context context) {
        try {
            File savefile = new File(context.getFilesDir(), "savegame");
            if (savefile.exists()) {
                DataInputStream is = new DataInputStream(new BufferedInputStream(context.openFileInput("savegame")));

                byte[] buf = new byte[is.available()];
                is.readFully(buf);
                is.close();
                JSONObject saveData = new JSONObject(new String(Base64.decode(buf, Base64.NO_WRAP), "UTF-8"));

                // Player data
                JSONObject playerData = saveData.getJSONObject("player_data");
                // These calls are made only for their checks; their return values are discarded.
                playerData.getString("id");
                playerData.getString("name");
                playerData.getInt("icon");
                playerData.getDouble("gold");
                playerData.getInt("chests");
                playerData.getInt("keys");
                playerData.getInt("essence_blue");
                playerData.getInt("essence_orange");
                for(int i = 0; i < playerData.getJSONArray("upgrades").length(); i++) {
                    playerData.getJSONArray("upgrades").getJSONObject(i).getString("id");
                    playerData.getJSONArray("upgrades").getJSONObject(i).getInt("level");
                }

                // A lookup that returns null does not fail validation, matching applySave, which
                // exchanges such entries for gems and tokens.
                for(int i = 0; i < playerData.getJSONArray("loot_champions").length(); i++) {
                    LabelCounter champion = GameHelper.championCounter(playerData.getJSONArray("loot_champions").getJSONObject(i).getString("codename"));
                    if (champion != null) {
                        champion.setCount(playerData.getJSONArray("loot_champions").getJSONObject(i).getInt("amount"));
                    }
                }

                for(int i = 0; i < playerData.getJSONArray("loot_skins").length(); i++) {
                    RewardCounter skin = GameHelper.skinCounter(playerData.getJSONArray("loot_skins").getJSONObject(i).getString("codename"),
                            playerData.getJSONArray("loot_skins").getJSONObject(i).getInt("index"));
                    if (skin != null) {
                        skin.setCount(playerData.getJSONArray("loot_skins").getJSONObject(i).getInt("amount"));
                    }
                }
                // loot_wards is required here, unlike in applySave. writeSave always writes it, so
                // a file it produced passes.
                for(int i = 0; i < playerData.getJSONArray("loot_wards").length(); i++) {
                    BadgeCounter ward = GameHelper.wardCounter(playerData.getJSONArray("loot_wards").getJSONObject(i).getInt("id"));
                    if (ward != null) {
                        ward.setCount(playerData.getJSONArray("loot_wards").getJSONObject(i).getInt("amount"));
                    }
                }
                for(int i = 0; i < playerData.getJSONArray("loot_materials").length(); i++) {
                    int id = playerData.getJSONArray("loot_materials").getJSONObject(i).getInt("id");

                    // The LootItem is built and dropped. What can fail here are the two getInt
                    // reads.
                    LootItem item = new LootItem();
                    item.setType(id);
                    item.setAmount(playerData.getJSONArray("loot_materials").getJSONObject(i).getInt("amount"));

                }

                // Only the codename read can fail. The lookup result is not used.
                for(int i = 0; i < playerData.getJSONArray("collection_champions").length(); i++) {

                    LabelCounter champion = GameHelper.championCounter(playerData.getJSONArray("collection_champions").getJSONObject(i).getString("codename"));

                }

                for(int i = 0; i < playerData.getJSONArray("collection_skins").length(); i++) {
                    RewardCounter skin = GameHelper.skinCounter(playerData.getJSONArray("collection_skins").getJSONObject(i).getString("codename"),
                            playerData.getJSONArray("collection_skins").getJSONObject(i).getInt("index"));

                }
                // collection_wards is required here as well, while applySave treats it as
                // optional.
                for(int i = 0; i < playerData.getJSONArray("collection_wards").length(); i++) {
                    BadgeCounter ward = GameHelper.wardCounter(playerData.getJSONArray("collection_wards").getJSONObject(i).getInt("id"));

                }

                playerData.getBoolean("shared_game");


                JSONObject shopData = saveData.getJSONObject("shop_data");
                // Every shop entry must carry an id and both counts as integers.
                for(int i = 0; i < shopData.getJSONArray("items").length(); i++) {
                    shopData.getJSONArray("items").getJSONObject(i).getString("id");
                    shopData.getJSONArray("items").getJSONObject(i).getInt("owned_count");
                    shopData.getJSONArray("items").getJSONObject(i).getInt("purchase_count");
                }


                JSONObject statsData = saveData.getJSONObject("statistics_data");
                statsData.getInt("total_taps");
                statsData.getLong("time_tapping");
                statsData.getLong("max_time_tapping");
                statsData.getDouble("max_gold_second");
                statsData.getDouble("total_gold_earn");
                statsData.getDouble("total_gold_earn_tap");
                statsData.getDouble("total_gold_earn_passive");
                statsData.getDouble("total_gold_earn_minigames");
                statsData.getInt("chest_earn_tap");
                statsData.getInt("key_earn_tap");
                statsData.getInt("blue_essence_earn_tap");
                statsData.getInt("orange_essence_earn_tap");
                statsData.getInt("open_chests");
                statsData.getInt("forge_shards");
                statsData.getInt("disenchant_shards");
                statsData.getInt("upgrade_shards");


                // Both achievement arrays must exist, and each entry must carry its id and its
                // typed value.
                JSONObject achievementsData = saveData.getJSONObject("achievements_data");
                for(int i = 0; i < achievementsData.getJSONArray("single_achievements").length(); i++) {
                    achievementsData.getJSONArray("single_achievements").getJSONObject(i).getString("id");
                    achievementsData.getJSONArray("single_achievements").getJSONObject(i).getBoolean("completed");
                }
                for(int i = 0; i < achievementsData.getJSONArray("increasing_achievements").length(); i++) {
                    achievementsData.getJSONArray("increasing_achievements").getJSONObject(i).getString("id");
                    achievementsData.getJSONArray("increasing_achievements").getJSONObject(i).getInt("progress");
                }
            }
        } catch (Exception e) {
            return false;
        }
        // Reached when the file parsed completely or did not exist.
        return true;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked at runtime, and the original throwable leaves
        // unchanged, whether checked or not. The declared RuntimeException return value is never
        // produced.
        throw (T) thrown;
    }
}
