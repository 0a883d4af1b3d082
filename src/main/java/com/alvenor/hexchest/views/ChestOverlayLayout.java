/*
 * Shows floating reward labels on top of the chest area. Each call inflates a label with the
 * amount and currency icon, places it at a random spot inside the layout, then fades it out while
 * lifting it over one second. AnimationEndListener then hides the label and RemoveViewTask removes
 * it, so finished labels do not pile up as children.
 */
package com.alvenor.hexchest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.R;

import java.util.Random;

public class ChestOverlayLayout extends FrameLayout {

    public ChestOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showReward(int quantity, int type) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's own layout params are lost and new ones are
        // set below.
        View rewardView = inflater.inflate(R.layout.view_chest_tap_reward, null);
        TextView rewardAmountText = rewardView.findViewById(R.id.view_chest_tap_reward_amount);
        ImageView rewardCurrencyIcon = rewardView.findViewById(R.id.view_chest_tap_reward_currency);

        rewardAmountText.setText(getContext().getString(R.string.common_currency_obtain, quantity));
        rewardCurrencyIcon.setImageResource(GameHelper.currencyIcon(type));

        ChestOverlayLayout.this.addView(rewardView);

        // getWidth() here is the same as ChestOverlayLayout.this.getWidth(). Example: a width of
        // 900 gives 90 plus a random 0 to 599, so the left margin falls between 90 and 689. The
        // layout must already be measured, since nextInt rejects a bound of 0.
        int leftMargin = ChestOverlayLayout.this.getWidth() / 10 + new Random().nextInt(ChestOverlayLayout.this.getWidth() - getWidth()/3);
        int topMargin = ChestOverlayLayout.this.getHeight() / 10 + new Random().nextInt(ChestOverlayLayout.this.getHeight() - getHeight()/5);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        rewardView.setLayoutParams(layoutParams);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f) ;
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);
        // The label rises by an eighth of the layout height, for example 200 px in a 1600 px
        // layout, speeding up toward the end.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -getHeight()/8);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(true);
        AnimationSet rewardAnimation = new AnimationSet(false);
        rewardAnimation.addAnimation(fadeOut);
        rewardAnimation.addAnimation(translateAnimation);
        rewardAnimation.setDuration(1000);
        rewardAnimation.setAnimationListener(new AnimationEndListener(ChestOverlayLayout.this, rewardView));

        rewardView.startAnimation(rewardAnimation);
    }
}
