/*
 * Each time it is run, writes the game save through GameDataIO for the stored activity, on
 * whatever thread runs it.
 */
package com.alvenor.hexchest;

import com.alvenor.hexchest.data2.GameDataIO;

public final class SaveRunnable implements Runnable
{
    public final BaseActivity owner;

    public SaveRunnable(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        GameDataIO.writeSave(owner);
    }
}
