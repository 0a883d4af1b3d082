/*
 * When the intro video finishes playing, hides the video view and shows the button and the text,
 * fading both in with the same AlphaAnimation.
 */
package com.alvenor.hexchest;

import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

class IntroCompletionListener implements MediaPlayer.OnCompletionListener {
    final TextView textView;
    final VideoView videoView;
    final Button button;
    final AlphaAnimation animation;


    IntroCompletionListener(final OpenActivity context, final VideoView videoView, final Button button, final AlphaAnimation animation, TextView textView) {
        this.videoView = videoView;
        this.button = button;
        this.animation = animation;
        this.textView = textView;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // INVISIBLE keeps the video's layout space, so the button and text do not shift.
        videoView.setVisibility(View.INVISIBLE);

        button.setVisibility(View.VISIBLE);
        button.startAnimation(animation);

        textView.setVisibility(View.VISIBLE);
        textView.startAnimation(animation);
    }
}
