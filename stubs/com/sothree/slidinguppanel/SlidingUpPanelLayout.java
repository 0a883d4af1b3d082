// Stand-in for the AndroidSlidingUpPanel library's SlidingUpPanelLayout (its served versions need
// the old support library). It holds two children: the main content, and a panel over it whose top
// 68dp show at the bottom while collapsed. A tap on the panel opens or closes it; the panel's
// listeners hear every state change and the slide offset it ends at.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final int panelHeight;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = Math.round(68 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setOnClickListener(v -> setPanelState(state == PanelState.COLLAPSED ? PanelState.EXPANDED : PanelState.COLLAPSED));
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /** DRAGGING only comes from a drag, so it cannot be set. */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING || newState == state) return;
        PanelState previous = state;
        state = newState;
        View panel = getChildAt(1);
        float offset = newState == PanelState.COLLAPSED ? 0f : newState == PanelState.HIDDEN ? -1f : 1f;
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, offset);
            listener.onPanelStateChanged(panel, previous, newState);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        View panel = getChildAt(1);
        int panelSpec = panel.getLayoutParams().height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        panel.measure(exactWidth, panelSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View content = getChildAt(0);
        content.layout(0, 0, r - l, content.getMeasuredHeight());
        View panel = getChildAt(1);
        int top;
        switch (state) {
            case COLLAPSED: top = height - panelHeight; break;
            case HIDDEN: top = height; break;
            default: top = height - panel.getMeasuredHeight();
        }
        panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
    }
}
