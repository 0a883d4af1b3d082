package com.alvenor.hexchest;

import com.alvenor.hexchest.data2.GameDataIO;

public final class InitRunnable implements Runnable
{
    public final BaseActivity owner;

    public InitRunnable(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        BaseActivity activity = owner;
        // Writes the save for owner on whichever thread runs this runnable.
        GameDataIO.writeSave(activity);
    }
}
