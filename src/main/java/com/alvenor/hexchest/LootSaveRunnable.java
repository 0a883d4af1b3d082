/*
 * Writes the save through GameDataIO for the activity reached via the listener chain, off the UI
 * thread.
 */
package com.alvenor.hexchest;

class LootSaveRunnable implements Runnable {

    final LootAddAnimationListener animationListener;

    LootSaveRunnable(LootAddAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void run() {
        com.alvenor.hexchest.data2.GameDataIO.writeSave(animationListener.listener.activity);
    }
}
