package com.alvenor.hexchest.data;

import com.alvenor.hexchest.BaseActivity;
import com.alvenor.hexchest.R;

/**
 * Process-wide singleton of cumulative statistics. Fields start at Java defaults and change only
 * through setters and add methods.
 */
public class GameStats {
    private static GameStats instance;
    private double lastAverageScore;
    private double bestAverageScore;
    private long lastSessionMillis;
    private double bestScore;
    private double totalScore;
    private double totalEarnings;
    private double totalDamage;
    private int missCount;
    private int perfectCount;
    private int winCount;
    private int drawCount;
    private int lossCount;
    private int streak;
    private int coinsEarned;
    private int gamesPlayed;
    private int bonusCount;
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
     * Replaces the static instance. References obtained earlier from getInstance keep pointing at
     * the old object.
     */
    public void resetInstance() {
        instance = new GameStats();
    }

    /**
     * An empty array gives 0/0, which is NaN. NaN fails every comparison, so neither the best
     * average nor any flag changes.
     */
    public void recordScores(BaseActivity ba, double[] scores) {
        double avgValue = 0;
        for (int i = 0; i < scores.length; i++) {
            avgValue += scores[i];
        }
        avgValue /= (double) scores.length;
        lastAverageScore = avgValue;
        if (lastAverageScore > bestAverageScore) {
            bestAverageScore = lastAverageScore;
        }
        // Thresholds are nested: an average of 500 or more also sets the 100 flag, and the 1500
        // check runs only after passing 500. Scores {80, 120} average 100 and set only the first
        // flag. Flags are only ever set to true here.
        if (lastAverageScore >= 100) {
            ProgressStore.getInstance().unlock(ba.getString(R.string.achievement_thats_pretty_good), true);
            if (lastAverageScore >= 500) {
                ProgressStore.getInstance().unlock(ba.getString(R.string.achievement_smooth), true);
                // Only an average exactly equal to 777 passes, such as {700, 854}.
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

    public double getBestScore() {
        return bestScore;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public double getTotalEarnings() {
        return totalEarnings;
    }

    public double getTotalDamage() {
        return totalDamage;
    }

    public int getForgedCount() {
        return perfectCount;
    }

    public int getWinCount() {
        return winCount;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public int getMissCount() {
        return missCount;
    }

    public int getLossCount() {
        return lossCount;
    }

    public int getStreak() {
        return streak;
    }

    public int getOpenedCount() {
        return coinsEarned;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public int getBonusCount() {
        return bonusCount;
    }

    public long getLastSessionMillis() {
        return lastSessionMillis;
    }

    public long getPlayTimeMillis() {
        return playTimeMillis;
    }

    public void setBestAverageScore(double bestAverageScore) {
        this.bestAverageScore = bestAverageScore;
    }

    public void setLastSessionMillis(long lastSessionMillis) {
        this.lastSessionMillis = lastSessionMillis;
    }

    public void setMissCount(int missCount) {
        this.missCount = missCount;
    }

    public void setPerfectCount(int perfectCount) {
        this.perfectCount = perfectCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;
    }

    public void setLossCount(int loseCount) {
        this.lossCount = loseCount;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    public void setBestScore(double bestScore) {
        this.bestScore = bestScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public void setTotalDamage(double totalDamage) {
        this.totalDamage = totalDamage;
    }

    public void setTotalEarnings(double totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    public void setCoinsEarned(int coinsEarned) {
        this.coinsEarned = coinsEarned;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public void setBonusCount(int bonusCount) {
        this.bonusCount = bonusCount;
    }

    public void setPlayTimeMillis(long playTimeMillis) {
        this.playTimeMillis = playTimeMillis;
    }

    public void addTotalDamage(double count) {
        totalDamage += count;
    }

    public void addTotalEarnings(double count) {
        totalEarnings += count;
    }

    public void addOpened(int count) {
        coinsEarned += count;
    }

    public void addGamesPlayed(int count) {
        gamesPlayed += count;
    }

    public void addPlayTime(long count) {
        playTimeMillis += count;
    }

    public void addBonusCount(int amount) {
        bonusCount += amount;
    }

    public void addStreak(int amount) {
        streak += amount;
    }

    public void addWinCount(int amount) {
        winCount += amount;
    }

    public void addLossCount(int amount) {
        lossCount += amount;
    }

    public void addDrawCount(int amount) {
        drawCount += amount;
    }

    public void addMissCount(int amount) {
        missCount += amount;
    }

    public void addForged(int amount) {
        perfectCount += amount;
    }

    public void addTotalScore(double amount) {
        totalScore += amount;
    }

    /**
     * Adds the amount to bestScore instead of comparing against it.
     */
    public void addBestScore(double amount) {
        bestScore += amount;
    }
}
