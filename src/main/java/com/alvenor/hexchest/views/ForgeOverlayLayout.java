/*
 * Holds three ImageView slots laid over the forge area and fills them with item images. showItems
 * picks a drawable by each item's type and fills the slots in list order. onLayout sizes every
 * slot to 61/400 of the layout size, placing slot 0 centred near the top and slots 1 and 2 left
 * and right just below the middle. The slots are created in the constructor but added as children
 * only on the first layout pass that reports a change.
 */
package com.alvenor.hexchest.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.data.item.BadgeCounter;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.LabelCounter;
import com.alvenor.hexchest.data.item.RewardCounter;
import com.alvenor.hexchest.R;

import java.util.ArrayList;
import java.util.Locale;

public class ForgeOverlayLayout extends FrameLayout {
    /**
     * Created once and reused; showItems only swaps their images.
     */
    ImageView[] slots = new ImageView[3];
    /**
     * Guards addView, so each slot is added only once even though onLayout repositions them on
     * every size change.
     */
    boolean laidOut = false;

    public ForgeOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null)
                slots[i] = new ImageView(getContext());
        }
    }

    public void showItems(ArrayList<Object> items) {
        int count = 0;
        // Each item takes the next slot whatever its type; an unrecognised type shows the
        // transparent drawable.
        for(Object item : items) {
            // Fallback
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.drawable_transparent);
            if(item instanceof LabelCounter) {
                LabelCounter labelCounter = (LabelCounter) item;
                // Locale.ENGLISH keeps lowercasing independent of device language; labels always
                // use _0, rewards append their index.
                drawable = GameHelper.drawableByName(getContext(), labelCounter.getLabel().getKey().toLowerCase(Locale.ENGLISH)+"_0");
            } else if(item instanceof RewardCounter) {
                RewardCounter rewardCounter = (RewardCounter) item;
                // The key is lowercased and joined to the reward's index; for example, key Ab with
                // index 2 gives ab_2.
                drawable = GameHelper.drawableByName(getContext(), rewardCounter.getReward().getKey().toLowerCase(Locale.ENGLISH)+"_"+rewardCounter.getReward().getIndex());
            } else if(item instanceof BadgeCounter) {
                BadgeCounter enhancerCounter = (BadgeCounter) item;
                // Badges and icons use fixed prefixes plus an id or index, for example ward_7 or
                // icon_3.
                drawable = GameHelper.drawableByName(getContext(), "ward_"+enhancerCounter.getBadge().getId());
            } else if(item instanceof IconCounter) {
                IconCounter iconCounter = (IconCounter) item;
                drawable = GameHelper.drawableByName(getContext(), "icon_"+iconCounter.getIcon().getIndex());
            }
            slots[count].setImageDrawable(drawable);
            count++;
        }

        // Only an empty list clears the slots; a shorter non-empty list leaves the later slots
        // showing their previous images.
        if(items.isEmpty()) {
            for(ImageView slot : slots) {
               slot.setImageResource(R.drawable.drawable_transparent);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            // Example: a 400 by 800 layout gives 61 by 122 slots. Slot 0 then sits at left 200 -
            // 61/1.95 = 168 and top 122 - 122/7.5 = 105.
            int childWidth = getWidth() * 61 / 400;
            int childHeight = getHeight() * 61 / 400;
            for(int i = 0; i < slots.length; i++) {
                LayoutParams childParams = new LayoutParams(childWidth, childHeight);
                switch(i) {
                    default:
                        break;
                    case 0:
                        childParams.setMargins((int) (((double) (getWidth() / 2)) - ((double) childWidth / 1.95)), (int) (childHeight - ((double) childHeight / 7.5)), 0, 0);
                        break;
                    case 1:
                        childParams.setMargins((int) (((double) (getWidth() / 4)) - ((double) childWidth / 1.67)), (int) (((double) (getHeight() / 2)) + ((double) childHeight / 2.2)), 0, 0);
                        break;
                    case 2:
                        childParams.setMargins((int) (((double) (getWidth() - getWidth() / 4)) - ((double) childWidth / 2.22)), (int) (((double) (getHeight() / 2)) + ((double) childHeight / 2.2)), 0, 0);
                        break;
                }
                slots[i].setLayoutParams(childParams);
                if(!laidOut)
                    addView(slots[i]);
            }
            laidOut = true;
        }
    }
}
