/*
 * Runnable that calls GameDataIO.writeSave with the given OpenActivity as its context.
 */
package com.alvenor.hexchest;

import com.alvenor.hexchest.data2.GameDataIO;

class PersistDataRunnable implements Runnable {
    final OpenActivity activity;

    PersistDataRunnable(OpenActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        GameDataIO.writeSave(activity);
    }
}
