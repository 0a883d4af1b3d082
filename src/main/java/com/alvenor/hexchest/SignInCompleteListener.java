/*
 * Handles the end of a sign-in task. On success it stores the account in GameApplication, starts
 * loading the current player with PlayerLoadListener and then runs the success callback. On
 * failure it runs only the failure callback.
 */
package com.alvenor.hexchest;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignInCompleteListener implements OnCompleteListener
{
    public final BaseActivity activity;
    public final Runnable successCallback;
    public final Runnable failureCallback;

    public SignInCompleteListener(BaseActivity activity, Runnable successCallback, Runnable failureCallback) {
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
            // The player fetch is asynchronous, so the success callback below runs before
            // GameApplication.player has been updated.
            Games.getPlayersClient(activity, GameApplication.signedInAccount).getCurrentPlayer().addOnCompleteListener(PlayerLoadListener.INSTANCE);
            // Either callback may be null and is then skipped.
            if(successCallback != null) {successCallback.run();}
        }
        else {if(failureCallback != null) {failureCallback.run();}}
    }
}
