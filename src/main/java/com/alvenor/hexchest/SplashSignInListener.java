/*
 * Handles the end of a sign-in task started from the splash activity. On success it stores the
 * account in GameApplication, starts fetching the current player with SplashPlayerInfoListener and
 * runs the success callback. On failure it runs only the failure callback.
 */
package com.alvenor.hexchest;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SplashSignInListener implements OnCompleteListener
{
    public final SplashActivity activity;
    public final Runnable successCallback;
    public final Runnable failureCallback;

    public SplashSignInListener(SplashActivity activity, Runnable successCallback, Runnable failureCallback) {
        this.activity = activity;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    @Override
    public final void onComplete(Task task)
    {
        if(task.isSuccessful())
        {
            GameApplication.signedInAccount = (GoogleSignInAccount) task.getResult();
            // The player fetch is asynchronous, so the callback below runs before
            // GameApplication.player changes.
            Games.getPlayersClient(activity, GameApplication.signedInAccount).getCurrentPlayer().addOnCompleteListener(SplashPlayerInfoListener.INSTANCE);
            // Either callback may be null and is then skipped, in both branches.
            if(successCallback != null) {successCallback.run();}
        }
        else {if(failureCallback != null) {failureCallback.run();}}
    }
}
