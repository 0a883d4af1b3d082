/*
 * Accumulates lifetime play statistics in one lazily created instance. Setters load stored totals,
 * and add methods accumulate during play. GameState.addGold adds every gold gain to totalScore.
 * recordScores averages a round's scores, keeps the best average and unlocks achievements through
 * ProgressStore when fixed thresholds are reached.
 */
package com.alvenor.hexchest.data;

import com.alvenor.hexchest.BaseActivity;
import com.alvenor.hexchest.R;

public class GameStats {
    private static GameStats instance;
    /**
     * Overwritten by every recordScores call; bestAverageScore only changes there when the new
     * average is higher, or through its setter.
     */
    private double lastAverageScore;
    private double bestAverageScore;
    private long lastSessionMillis;
    private double goldByTap;
    private double totalScore;
    private double totalEarnings;
    private double goldByMinigames;
    private int disenchantedCount;
    private int forgedCount;
    private int chestsByTap;
    private int orangeEssenceByTap;
    private int keysByTap;
    private int blueEssenceByTap;
    private int openedCount;
    private int gamesPlayed;
    private int upgradedCount;
    private long playTimeMillis;

    private GameStats() {
    }

    public static GameStats getInstance() {
        if (instance == null) {
            instance = new GameStats();
        }
        return instance;
    }

    /**
     * Swaps the shared instance for a fresh one with every field at zero. References taken earlier
     * from getInstance, including the object this is called on, keep their old values.
     */
    public void resetInstance() {
        instance = new GameStats();
    }

    public void recordScores(BaseActivity ba, double[] scores) {
        // Averages the array: scores 100, 200 and 300 give 200. An empty array yields 0 divided by
        // 0, which is NaN; NaN fails every comparison below, so only lastAverageScore changes.
        double avgValue = 0;
        for (int i = 0; i < scores.length; i++) {
            avgValue += scores[i];
        }
        avgValue /= (double) scores.length;
        lastAverageScore = avgValue;
        if (lastAverageScore > bestAverageScore) {
            bestAverageScore = lastAverageScore;
        }
        // Thresholds are nested, so an average of 1500 also unlocks the 100 and 500 achievements
        // on the same call.
        if (lastAverageScore >= 100) {
            ProgressStore.getInstance().unlock(ba.getString(R.string.achievement_thats_pretty_good), true);
            if (lastAverageScore >= 500) {
                ProgressStore.getInstance().unlock(ba.getString(R.string.achievement_smooth), true);
                // Exact double equality, so only an average of exactly 777 unlocks this one; 776.9
                // does not.
                if (lastAverageScore == 777) {
                    ProgressStore.getInstance().unlock(ba.getString(R.string.achievement_perfection_i_got_that), true);
                }
                if (lastAverageScore >= 1500) {
                    ProgressStore.getInstance().unlock(ba.getString(R.string.achievement_shurimas_light), true);
                }
            }
        }
    }

    public double getLastAverageScore() {
        return lastAverageScore;
    }

    public double getBestAverageScore() {
        return bestAverageScore;
    }

    public double getGoldByTap() {
        return goldByTap;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public double getTotalEarnings() {
        return totalEarnings;
    }

    public double getGoldByMinigames() {
        return goldByMinigames;
    }

    public int getForgedCount() {
        return forgedCount;
    }

    public int getChestsByTap() {
        return chestsByTap;
    }

    public int getOrangeEssenceByTap() {
        return orangeEssenceByTap;
    }

    public int getDisenchantedCount() {
        return disenchantedCount;
    }

    public int getKeysByTap() {
        return keysByTap;
    }

    public int getBlueEssenceByTap() {
        return blueEssenceByTap;
    }

    public int getOpenedCount() {
        return openedCount;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public int getUpgradedCount() {
        return upgradedCount;
    }

    public long getLastSessionMillis() {
        return lastSessionMillis;
    }

    public long getPlayTimeMillis() {
        return playTimeMillis;
    }

    /**
     * Setters replace a total outright, while the add methods build on whatever value is currently
     * held.
     */
    public void setBestAverageScore(double bestAverageScore) {
        this.bestAverageScore = bestAverageScore;
    }

    public void setLastSessionMillis(long lastSessionMillis) {
        this.lastSessionMillis = lastSessionMillis;
    }

    public void setDisenchantedCount(int disenchantedCount) {
        this.disenchantedCount = disenchantedCount;
    }

    public void setForgedCount(int forgedCount) {
        this.forgedCount = forgedCount;
    }

    public void setChestsByTap(int chestsByTap) {
        this.chestsByTap = chestsByTap;
    }

    public void setOrangeEssenceByTap(int orangeEssenceByTap) {
        this.orangeEssenceByTap = orangeEssenceByTap;
    }

    public void setKeysByTap(int keysByTap) {
        this.keysByTap = keysByTap;
    }

    public void setBlueEssenceByTap(int blueEssenceByTap) {
        this.blueEssenceByTap = blueEssenceByTap;
    }

    public void setGoldByTap(double goldByTap) {
        this.goldByTap = goldByTap;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public void setGoldByMinigames(double goldByMinigames) {
        this.goldByMinigames = goldByMinigames;
    }

    public void setTotalEarnings(double totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    public void setOpenedCount(int openedCount) {
        this.openedCount = openedCount;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public void setUpgradedCount(int upgradedCount) {
        this.upgradedCount = upgradedCount;
    }

    public void setPlayTimeMillis(long playTimeMillis) {
        this.playTimeMillis = playTimeMillis;
    }

    public void addGoldByMinigames(double count) {
        goldByMinigames += count;
    }

    public void addTotalEarnings(double count) {
        totalEarnings += count;
    }

    public void addOpened(int count) {
        openedCount += count;
    }

    public void addGamesPlayed(int count) {
        gamesPlayed += count;
    }

    /**
     * Adds to the running play time without any bound or sign check.
     */
    public void addPlayTime(long count) {
        playTimeMillis += count;
    }

    public void addUpgradedCount(int amount) {
        upgradedCount += amount;
    }

    public void addBlueEssenceByTap(int amount) {
        blueEssenceByTap += amount;
    }

    public void addChestsByTap(int amount) {
        chestsByTap += amount;
    }

    public void addKeysByTap(int amount) {
        keysByTap += amount;
    }

    public void addOrangeEssenceByTap(int amount) {
        orangeEssenceByTap += amount;
    }

    public void addDisenchantedCount(int amount) {
        disenchantedCount += amount;
    }

    public void addForged(int amount) {
        forgedCount += amount;
    }

    public void addTotalScore(double amount) {
        // GameState.addGold calls this with each gold gain, so the total includes negative amounts
        // passed there.
        totalScore += amount;
    }

    /**
     * Adds the amount to the gold earned by tapping.
     */
    public void addGoldByTap(double amount) {
        goldByTap += amount;
    }
}
