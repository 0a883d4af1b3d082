package com.alvenor.hexchest;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SplashPlayerLoadListener implements OnCompleteListener
{
    public static final SplashPlayerLoadListener INSTANCE = new SplashPlayerLoadListener();

    private SplashPlayerLoadListener() {
    }

    @Override
    public final void onComplete(Task task)
    {
        // Overwrites the shared GameApplication.player; a failed task leaves it as it was.
        if (task.isSuccessful()) GameApplication.player = (Player) task.getResult();
    }
}
