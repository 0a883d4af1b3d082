/*
 * Detaches the view held by an AnimationEndListener from that listener's layout once the delayed
 * post runs.
 */
package com.alvenor.hexchest.views;

class RemoveViewTask implements Runnable {
    final AnimationEndListener listener;

    RemoveViewTask(AnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.layout.removeView(listener.view);
    }
}
