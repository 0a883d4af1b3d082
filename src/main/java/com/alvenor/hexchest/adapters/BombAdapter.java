/*
 * Backs a 16-tile bomb grid from two parallel int arrays, values and timers. Binding turns them
 * into icons and a count, and each tile's BombTileClickListener edits the same arrays through
 * package access. Callers drive play with setValue, tickTimer and reset, and turn taps on or off
 * with setClickable. Each change notifies only the affected tile, except reset, which rebinds all
 * of them.
 */
package com.alvenor.hexchest.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenor.hexchest.R;

public class BombAdapter extends RecyclerView.Adapter {

    private Activity activity;
    // Per tile: > 0 active bomb, -1 idle, -2 exploded
    int[] values;
    /**
     * Per-tile countdown, using the same index as values. It starts at 5, refills to 5 when a
     * value reaches 0, and names the overlay drawable shown on an active bomb.
     */
    int[] timers;
    /**
     * Checked by BombTileClickListener; while false, taps change nothing.
     */
    boolean clickable = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BombViewHolder viewHolder = (BombViewHolder) holder;
        if (values[position] > 0) {
            viewHolder.valueText.setText(String.valueOf(values[position]));
            viewHolder.valueText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.valueText.setVisibility(View.GONE);
        }
        if (values[position] > 0) {
            viewHolder.icon.setImageResource(R.drawable.ic_minigame_bomb_on);
            // The overlay is looked up by name at run time, so timer 5 resolves
            // ic_minigame_bomb_on_5 and timer 3 resolves ic_minigame_bomb_on_3.
            int icon = activity.getResources().getIdentifier("ic_minigame_bomb_on_" + timers[position], "drawable", activity.getPackageName());
            viewHolder.timerIcon.setImageResource(icon);
            viewHolder.timerIcon.setVisibility(View.VISIBLE);
        } else {
            // Value 0 lands here like -1 and shows the idle icon; only -2 shows the explosion.
            if (values[position] != -2) {
                viewHolder.icon.setImageResource(R.drawable.ic_minigame_bomb_idle);
            } else {
                viewHolder.icon.setImageResource(R.drawable.ic_minigame_bomb_explode);
            }
            viewHolder.timerIcon.setVisibility(View.GONE);
        }
        // A new listener is set on each bind with this position captured; the item count never
        // changes, so the index always names the same tile.
        viewHolder.container.setOnClickListener(new BombTileClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.element_minigame_bomb, parent, false);
        return new BombViewHolder(v);
    }

    public void reset() {
        for (int i = 0; i < values.length; i++) {
            values[i] = -1;
            timers[i] = 5;
        }
        notifyDataSetChanged();
    }

    class BombViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView icon;
        ImageView timerIcon;
        TextView valueText;

        BombViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.element_minigame_bomb);
            icon = itemView.findViewById(R.id.element_minigame_bomb_icon);
            timerIcon = itemView.findViewById(R.id.element_minigame_bomb_timer_icon);
            valueText = itemView.findViewById(R.id.element_minigame_bomb_value);
        }

    }

    public BombAdapter(Activity activity) {
        this.activity = activity;
        this.values = new int[16];
        this.timers = new int[16];
        for (int i = 0; i < values.length; i++) {
            values[i] = -1;
            timers[i] = 5;
        }
    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    public int getTimer(int index) {
        return timers[index];
    }

    public int getValue(int index) {
        return values[index];
    }

    public void tickTimer(int index) {
        timers[index]--;
        notifyItemChanged(index);
    }

    public void setValue(int index, int value) {
        values[index] = value;
        // Setting 0 refills the timer to 5, the same as a tap that brings a bomb down to 0.
        if (value == 0) {
            timers[index] = 5;
        }
        notifyItemChanged(index);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

}
