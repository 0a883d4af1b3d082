package com.alvenor.hexchest;

import com.canhub.cropper.i_2;
import com.alvenor.hexchest.data2.GameDataIO;

/**
 * Background step after a successful rename: writes the save holding the new name, then runs
 * i_2.M().
 */
class SyncAfterRenameTask implements Runnable {
    final RegisterResultHandler handler;

    SyncAfterRenameTask(RegisterResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        GameDataIO.writeSave(handler.task.listener.activity);
        i_2.M();
    }
}
