/*
 * Keeps named boolean flags and integer counters in memory behind a lazily created singleton.
 * Names that were never stored read as false or 0. getFlags and getCounters return the live maps,
 * not copies, and resetInstance swaps in a fresh store for later getInstance calls.
 */
package com.alvenor.hexchest.data;

import java.util.HashMap;

public class ProgressStore {
    private static ProgressStore instance = null;
    private HashMap<String, Boolean> flags;
    private HashMap<String, Integer> counters;

    private ProgressStore() {
        flags = new HashMap<>();
        counters = new HashMap<>();
    }

    public static ProgressStore getInstance() {
        if (instance == null)
            instance = new ProgressStore();
        return instance;
    }

    /**
     * Returns the current value and stores 0; for example, a counter at 7 returns 7 and then holds
     * 0. A name that was never stored is now stored as 0.
     */
    public int takeCount(String name) {
        int value = 0;
        if (counters.containsKey(name))
            value = counters.get(name);
        counters.put(name, 0);
        return value;
    }

    public int getCount(String name) {
        if (counters.containsKey(name))
            return counters.get(name);
        return 0;
    }

    public HashMap<String, Integer> getCounters() {
        return counters;
    }

    public HashMap<String, Boolean> getFlags() {
        return flags;
    }

    /**
     * A name that was never stored starts from 0, so addCount("x", 1) on an empty store leaves 1.
     */
    public void addCount(String name, int amount) {
        int value = 0;
        if (counters.containsKey(name))
            value = counters.get(name);
        counters.put(name, value + amount);
    }

    public boolean isFlagSet(String name) {
        // False both when the name is absent and when it is stored as false.
        return flags.containsKey(name) && flags.get(name);
    }

    /**
     * Replaces only the static reference; code already holding the old store or its maps keeps
     * using them.
     */
    public void resetInstance() {
        instance = new ProgressStore();
    }

    /**
     * Returns true when the stored value changed, so a caller can report an unlock only once.
     */
    public boolean unlock(String name, boolean state) {
        boolean changed = isFlagSet(name) != state;
        flags.put(name, state);
        return changed;
    }

    /**
     * Overwrites any earlier value, unlike addCount, which adds to it.
     */
    public void setCount(String achievement_most_difficulty, int count) {
        counters.put(achievement_most_difficulty, count);
    }
}
