package com.alvenor.hexchest;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.data2.GameDataIO;

/**
 * Background step after a successful rename: writes the save holding the new name, then runs
 * GameHelper.syncProfile().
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
        GameHelper.syncProfile();
    }
}
