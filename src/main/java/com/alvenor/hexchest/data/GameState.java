/*
 * Keeps the player's game state in one lazily created instance. It holds currencies whose spend
 * methods clamp at zero, counted collections merged by an identity key, plain lists that accept
 * duplicates, string-keyed counters and gold rates derived from upgrade levels. The constructor
 * calls reset, so every collection exists before getInstance hands the application context to
 * GameDataIO.applySave. Each addGold also feeds GameStats' total score, which ties the two
 * singletons together. Getters return the live lists and maps, so a caller's changes alter the
 * state directly.
 */
package com.alvenor.hexchest.data;

import android.os.Build;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.data.item.Badge;
import com.alvenor.hexchest.data.item.BadgeCounter;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data.item.Label;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.LootItem;
import com.alvenor.hexchest.data.item.Reward;
import com.alvenor.hexchest.data.item.RewardCounter;
import com.alvenor.hexchest.tasks.Upgrade;
import com.alvenor.hexchest.data2.GameDataIO;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Process-wide singleton holding the player's currencies, owned collections and counters. Items,
 * companions, workers and buildings keep one entry per identity and track copies through that
 * entry's count. Champions, skins, wards, icons and upgrades are plain lists that accept
 * duplicates.
 */
public class GameState {
    private ArrayList<LabelCounter> items;
    private ArrayList<RewardCounter> companions;
    private ArrayList<IconCounter> workers;
    private ArrayList<BadgeCounter> buildings;
    private ArrayList<Label> champions;
    private ArrayList<Reward> skins;
    private ArrayList<Badge> wards;
    private ArrayList<IconInfo> icons;
    /**
     * Survives reset as the same list; reset clears only each entry's level and claimed flag.
     */
    private ArrayList<Upgrade> upgrades;
    /**
     * Boosts merge by type number and carry their own counts, unlike the counted collections,
     * which grow by one per add.
     */
    private ArrayList<LootItem> boosts;
    /**
     * Both maps read a missing key as 0. timedCounters also drops a key once reduceTimedCounter
     * takes it to zero or below.
     */
    private HashMap<String, Integer> counters;
    private HashMap<String, Integer> timedCounters;

    private String deviceId;
    private String playerName;
    private double gold;
    /**
     * Gold as it was before the most recent addGold or spendGold. setGold and reset leave it
     * unchanged.
     */
    private double previousGold;
    private int gems;
    private int tokens;
    private int coins;
    private int energy;
    private int level;
    private int multiplier;
    /**
     * Cached by recalculateTapGold; reset puts it back to 1 without recomputing, even though
     * upgrade entries survive reset.
     */
    private double goldPerTap;
    private int tapMultiplier;
    private int bonusMultiplier;
    /**
     * Only steps A and B have update methods in this class; C and D keep the values reset gives
     * them unless loaded otherwise.
     */
    private double priceStepA;
    private double priceStepB;
    private double priceStepC;
    private double priceStepD;
    private boolean paused;

    private static GameState instance;

    private GameState() {
        reset();
    }

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
            // instance is assigned before applySave runs, so a getInstance call made during
            // loading returns this same object instead of building another.
            GameDataIO.applySave(GameApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Buildings are identified by badge id. The stored entry is returned, and it can be a
     * different object from the argument; the result is null when nothing matches.
     */
    private BadgeCounter findBuilding(BadgeCounter cb) {
        int tmpId = cb.getBadge().getId();
        int c = 0;
        for (BadgeCounter i : buildings) {
            if (i.getBadge().getId() == tmpId) {
                return buildings.get(c);
            }
            c++;
        }
        return null;
    }

    /**
     * Items match by label key with equals, so the match is case-sensitive; the stored entry is
     * returned, or null when none matches.
     */
    private LabelCounter findItem(LabelCounter lc) {
        String tmpId = lc.getLabel().getKey();
        int c = 0;
        for (LabelCounter i : items) {
            if (i.getLabel().getKey().equals(tmpId)) {
                return items.get(c);
            }
            c++;
        }
        return null;
    }

    /**
     * Companions match by reward subtitle with case-sensitive equals; the stored entry is
     * returned, or null.
     */
    private RewardCounter findCompanion(RewardCounter rc) {
        String tmpId = rc.getReward().getSubtitle();
        int c = 0;
        for (RewardCounter i : companions) {
            if (i.getReward().getSubtitle().equals(tmpId)) {
                return companions.get(c);
            }
            c++;
        }
        return null;
    }

    /**
     * Workers match by icon index; the stored entry is returned, or null.
     */
    private IconCounter findWorker(IconCounter ic) {
        int tmpId = ic.getIcon().getIndex();
        int c = 0;
        for (IconCounter i : workers) {
            if (i.getIcon().getIndex() == tmpId) {
                return workers.get(c);
            }
            c++;
        }
        return null;
    }

    /**
     * Identity keys: items by label key, companions by reward subtitle, buildings by badge id,
     * workers by icon index. Any other type returns false.
     */
    private boolean hasOwned(Object o) {
        if (o instanceof LabelCounter) {
            for (LabelCounter i : items) {
                if (i.getLabel().getKey().equals(((LabelCounter) o).getLabel().getKey())) {
                    return true;
                }
            }
        } else if (o instanceof RewardCounter) {
            for (RewardCounter i : companions) {
                if (i.getReward().getSubtitle().equals(((RewardCounter) o).getReward().getSubtitle())) {
                    return true;
                }
            }
        } else if (o instanceof BadgeCounter) {
            for (BadgeCounter i : buildings) {
                if (i.getBadge().getId() == ((BadgeCounter) o).getBadge().getId()) {
                    return true;
                }
            }
        } else if (o instanceof IconCounter) {
            for (IconCounter i : workers) {
                if (i.getIcon().getIndex() == ((IconCounter) o).getIcon().getIndex()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addGold(double g) {
        // previousGold is saved first so callers can compare gold before and after the change.
        previousGold = gold;
        gold += g;
        // Every amount passed here, including gold routed through addResource, is also added to
        // GameStats' total score.
        GameStats.getInstance().addTotalScore(g);
    }

    public double getGold() {
        return gold;
    }

    public void spendGold(double g) {
        // previousGold is saved whether or not the spend clamps.
        previousGold = gold;
        // Spending more than is held leaves 0 instead of going negative: 30 gold minus 50 gives 0.
        if (gold - g >= 0) gold -= g;
        else gold = 0;
    }

    public void setGold(double gold) {
        this.gold = gold;
    }

    public void addGems(int g) {
        gems += g;
    }

    public int getGems() {
        return gems;
    }

    public void removeChests(int g) {
        // Lowers gems, clamped at zero: 5 minus 8 gives 0.
        if (gems - g >= 0) gems -= g;
        else gems = 0;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public void addTokens(int t) {
        tokens += t;
    }

    public int getTokens() {
        return tokens;
    }

    public void removeKeys(int t) {
        // Lowers tokens, clamped at zero, like the other spend methods.
        if (tokens - t >= 0) tokens -= t;
        else tokens = 0;
    }

    public void setTokens(int tokens) {
        this.tokens = tokens;
    }

    public void addCoins(int c) {
        coins += c;
    }

    public int getCoins() {
        return coins;
    }

    public void spendCoins(int c) {
        // Coins never drop below 0: 4 minus 10 gives 0.
        if (coins - c >= 0) coins -= c;
        else coins = 0;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void addEnergy(int f) {
        energy += f;
    }

    public void spendEnergy(int f) {
        // Energy never drops below 0.
        if (energy - f >= 0) energy -= f;
        else energy = 0;
    }

    public void setEnergy(int e) {
        energy = e;
    }

    public int getEnergy() {
        return energy;
    }

    public void setLevel(int lvl) {
        level = lvl;
    }

    public int getLevel() {
        return level;
    }

    public int countSkins(String key) {
        // Counts every duplicate in skins whose key equals the argument, ignoring case; 0 when
        // none match.
        int count = 0;
        for (Reward i : skins) {
            if (i.getKey().equalsIgnoreCase(key)) {
                count++;
            }
        }
        return count;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public Upgrade findUpgrade(String key) {
        // Returns the first upgrade whose key matches ignoring case, or null. When added upgrades
        // share a key, only the first is found.
        for (Upgrade i : upgrades) {
            if (i.getKey().equalsIgnoreCase(key)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Tap gold is 1 plus level times effect per level for every upgrade whose key starts with
     * "upgrade_gold_tap" (the prefix is case-sensitive). Level 3 at 0.5 and level 2 at 1.0
     * give 1 + 1.5 + 2 = 4.5. The result is cached, so call this again after upgrade levels
     * changes.
     */
    public void recalculateTapGold() {
        double gt = 1d;
        for (Upgrade upgrade : upgrades) {
            if (upgrade.getKey().startsWith("upgrade_gold_tap")) {
                gt += upgrade.getLevel() * upgrade.getEffectPerLevel();
            }
        }
        goldPerTap = gt;
    }

    public double calculatePassiveGold() {
        // Same sum as the tap formula, but over keys starting with upgrade_gold_passive, with a
        // starting value of 0 instead of 1 and no caching: level 4 at 2.5 gives 10.
        double gt = 0;
        for (Upgrade upgrade : upgrades) {
            if (upgrade.getKey().startsWith("upgrade_gold_passive")) {
                gt += upgrade.getLevel() * upgrade.getEffectPerLevel();
            }
        }
        return gt;
    }

    public double getPreviousGold() {
        return previousGold;
    }

    public void setPreviousGold(double previousGold) {
        this.previousGold = previousGold;
    }

    public double getGoldPerTap() {
        return goldPerTap;
    }

    public int getTapMultiplier() {
        return tapMultiplier;
    }

    public int getBonusMultiplier() {
        return bonusMultiplier;
    }

    public double getPriceStepA() {
        return priceStepA;
    }

    public double getPriceStepB() {
        return priceStepB;
    }

    public double getPriceStepC() {
        return priceStepC;
    }

    public double getPriceStepD() {
        return priceStepD;
    }

    public void updatePriceStepA(double value) {
        // Stores the given value plus 0.01, so passing 0.01 stores 0.02, and feeding getPriceStepA
        // back in raises the step by 0.01 per call.
        priceStepA = value + 0.01;
    }

    public void updatePriceStepB(double value) {
        // Same rule as step A: the stored value is the argument plus 0.01.
        priceStepB = value + 0.01;
    }

    // Lazily builds an MD5 hex id from the current time, a random number and device info.
    public String getDeviceId() {
        // An empty id counts as missing, so the empty string that reset stores leads to a new id
        // on the next call; a non-empty id is returned unchanged.
        if (deviceId == null || deviceId.isEmpty()) {
            // The time and the random number are added as numbers, because the expression only
            // becomes string concatenation when Build.MANUFACTURER is appended.
            String seed = System.currentTimeMillis()
                    + new Random(System.currentTimeMillis()).nextInt(1000000)
                    + Build.MANUFACTURER
                    + Build.MODEL
                    + Build.ID
                    + Build.SERIAL;
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            messageDigest.update(seed.getBytes(), 0, seed.length());
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so
            // the id can be shorter than 32 hex digits.
            deviceId = new BigInteger(1, messageDigest.digest()).toString(16);
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Returns the live list, so adding or removing through it bypasses the merge-by-key rule of
     * addCompanion.
     */
    public ArrayList<RewardCounter> getCompanions() {
        return companions;
    }

    public ArrayList<IconCounter> getWorkers() {
        return workers;
    }

    public ArrayList<BadgeCounter> getBuildings() {
        return buildings;
    }

    public void removeCompanion(RewardCounter companion) {
        // Expects a companion that is already owned, matched by subtitle. An entry holding 1 or
        // fewer copies is removed; otherwise one copy is subtracted. The lookup runs again for
        // each use.
        if (findCompanion(companion).getCount() <= 1)
            companions.remove(findCompanion(companion));
        else
            findCompanion(companion).removeCount(1);
    }

    public ArrayList<LabelCounter> getItems() {
        return items;
    }

    public ArrayList<Reward> getSkins() {
        return skins;
    }

    public ArrayList<Badge> getWards() {
        return wards;
    }

    /**
     * Returns the icons list filled through addIcon.
     */
    public ArrayList<IconInfo> getIcons() {
        return icons;
    }

    public ArrayList<Label> getChampions() {
        return champions;
    }

    public boolean hasBoostType(LootItem item) {
        for (LootItem i : boosts) {
            // Only the type number is compared, so any boost of the same type counts as present.
            if (i.getType() == item.getType()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBoostId(int id) {
        for (LootItem i : boosts) {
            if (i.getType() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same identity keys as hasOwned, but checks the plain champion, skin, ward and
     * icon lists.
     */
    public boolean hasEntry(Object o) {
        if (o instanceof Label) {
            for (Label i : champions) {
                if (i.getKey().equals(((Label) o).getKey())) {
                    return true;
                }
            }
        } else if (o instanceof Reward) {
            for (Reward i : skins) {
                if (i.getSubtitle().equals(((Reward) o).getSubtitle())) {
                    return true;
                }
            }
        } else if (o instanceof Badge) {
            for (Badge i : wards) {
                if (i.getId() == ((Badge) o).getId()) {
                    return true;
                }
            }
        } else if (o instanceof IconInfo) {
            for (IconInfo i : icons) {
                if (i.getIndex() == ((IconInfo) o).getIndex()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getCounter(String key) {
        // A missing key reads as 0 rather than null.
        if (!counters.containsKey(key)) return 0;
        return counters.get(key);
    }

    public void addCounter(String key, int amount) {
        // An absent key starts from 0: adding 3 to it stores 3.
        int current = counters.containsKey(key) ? counters.get(key) : 0;
        counters.put(key, current + amount);
    }

    public void setCounter(String key, int value) {
        counters.put(key, value);
    }

    /**
     * Reads timedCounters, not counters; an absent key gives 0.
     */
    public int getItemCount(String key) {
        if (!timedCounters.containsKey(key)) return 0;
        return timedCounters.get(key);
    }

    public void addTimedCounter(String key, int amount) {
        int current = timedCounters.containsKey(key) ? timedCounters.get(key) : 0;
        timedCounters.put(key, current + amount);
    }

    public void setTimedCounter(String key, int value) {
        timedCounters.put(key, value);
    }

    public void reduceTimedCounter(String key, int amount) {
        int current = timedCounters.containsKey(key) ? timedCounters.get(key) : 0;
        // An absent key is first stored at minus the amount; the check below removes it again when
        // that value is not positive.
        timedCounters.put(key, current - amount);
        // A key at zero or below is dropped, so reducing 2 by 5 removes it instead of storing -3,
        // and later reads give 0.
        if (timedCounters.get(key) <= 0 && timedCounters.containsKey(key)) {
            timedCounters.remove(key);
        }
    }

    public LootItem findBoost(int o) {
        int c = 0;
        for (LootItem i : boosts) {
            if (i.getType() == o) {
                return boosts.get(c);
            }
            c++;
        }
        return null;
    }

    public ArrayList<Upgrade> getUpgrades() {
        return upgrades;
    }

    public void addItem(LabelCounter item) {
        // A known label key raises the stored entry's count by 1 whatever the argument's count,
        // and the argument is not stored. A new item is stored as the given object, keeping its
        // current count.
        if (hasOwned(item)) {
            findItem(item).addCount(1);
        } else items.add(item);
    }

    public void removeBuilding(BadgeCounter item) {
        // Same rule as removeCompanion, keyed by badge id: an entry with 1 or fewer copies leaves
        // the list, otherwise one copy is subtracted.
        if (findBuilding(item).getCount() <= 1)
            buildings.remove(findBuilding(item));
        else
            findBuilding(item).removeCount(1);
    }

    public void removeWorker(IconCounter item) {
        // Same rule keyed by icon index.
        if (findWorker(item).getCount() <= 1)
            workers.remove(findWorker(item));
        else
            findWorker(item).removeCount(1);
    }

    public void consumeItem(LabelCounter item) {
        // Same rule keyed by label key; this is the item-side counterpart of addItem.
        if (findItem(item).getCount() <= 1)
            items.remove(findItem(item));
        else
            findItem(item).removeCount(1);
    }

    public void addCompanion(RewardCounter item) {
        if (hasOwned(item)) {
            findCompanion(item).addCount(1);
        } else companions.add(item);
    }

    public void addBuilding(BadgeCounter item) {
        if (hasOwned(item)) {
            findBuilding(item).addCount(1);
        } else buildings.add(item);
    }

    public void addWorker(IconCounter item) {
        if (hasOwned(item)) {
            findWorker(item).addCount(1);
        } else workers.add(item);
    }

    public void addUpgrade(Upgrade item) {
        // No duplicate check. The tap and passive sums count every entry, so two upgrades with the
        // same key both add to the rate.
        upgrades.add(item);
    }

    public void addChampion(Label item) {
        champions.add(item);
    }

    public void addSkin(Reward item) {
        skins.add(item);
    }

    public void addWard(Badge item) {
        wards.add(item);
    }

    public void addIcon(IconInfo item) {
        icons.add(item);
    }

    public void addBoost(LootItem item) {
        // A known type grows by the argument's own count: adding a boost with count 3 to a stored
        // count of 1 gives 4. A new type stores the argument object itself.
        if (hasBoostId(item.getType())) {
            findBoost(item.getType()).addCount(item.getCount());
        } else boosts.add(item);
    }

    public void removeBoost(LootItem item) {
        // Uses ArrayList.remove, which matches by LootItem's equals rather than by the type
        // comparison the other boost methods use.
        boosts.remove(item);
    }

    public ArrayList<LootItem> getBoosts() {
        return boosts;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void addResource(int resourceType, int amount) {
        // Type 1 goes to coins, 2 to energy and every other value to gold, so gold gains here also
        // reach GameStats' total score.
        switch (resourceType) {
            case 1:
                addCoins(amount);
                break;
            case 2:
                addEnergy(amount);
                break;
            default:
                addGold(amount);
                break;
        }
    }

    public void spendResource(int resourceType, int amount) {
        // Uses the same type mapping as addResource; each branch clamps at zero.
        switch (resourceType) {
            case 1:
                spendCoins(amount);
                break;
            case 2:
                spendEnergy(amount);
                break;
            default:
                spendGold(amount);
                break;
        }
    }

    /**
     * Reads the singleton's fields rather than this object's. Type 5 is checked only against
     * GameHelper.currentRank(); any other type not listed checks gold.
     */
    public boolean canAfford(int resourceType, int amount) {
        switch (resourceType) {
            case 1:
                if (getInstance().coins < amount) return false;
                break;
            case 2:
                if (getInstance().energy < amount) return false;
                break;
            case 5:
                if (GameHelper.currentRank() < amount) return false;
                break;
            default:
                if (getInstance().gold < amount) return false;
                break;
        }
        return true;
    }

    public void reset() {
        // deviceId becomes empty, so getDeviceId makes a fresh one on its next call. previousGold
        // and paused keep their values.
        this.deviceId = "";
        this.playerName = "";
        this.level = -1;
        this.gold = 0;
        this.gems = 0;
        this.tokens = 0;
        this.coins = 0;
        this.energy = 0;
        this.multiplier = 1;
        this.goldPerTap = 1d;
        this.tapMultiplier = 1;
        this.bonusMultiplier = 1;
        this.priceStepA = 0.01d;
        this.priceStepB = 0.01d;
        this.priceStepC = 0.0008d;
        this.priceStepD = 0.001d;
        // Collections are replaced rather than cleared, so lists a caller obtained earlier through
        // the getters still hold the old contents.
        this.items = new ArrayList<>();
        this.companions = new ArrayList<>();
        this.buildings = new ArrayList<>();
        this.workers = new ArrayList<>();
        this.boosts = new ArrayList<>();
        this.champions = new ArrayList<>();
        this.skins = new ArrayList<>();
        this.wards = new ArrayList<>();
        this.icons = new ArrayList<>();
        this.counters = new HashMap<>();
        this.timedCounters = new HashMap<>();
        // Upgrade entries are kept, with only level and claimed cleared. The first call, from
        // the constructor, finds the list null and creates it.
        if (upgrades != null) {
            for (Upgrade upgrade : upgrades) {
                upgrade.setLevel(0);
                upgrade.setClaimed(false);
            }
        } else {
            this.upgrades = new ArrayList<>();
        }
    }
}
