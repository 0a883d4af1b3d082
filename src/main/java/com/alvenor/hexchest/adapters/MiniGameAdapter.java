/*
 * Lists the three minigames as fixed rows. getItemCount is hard-coded to 3, and onBindViewHolder
 * picks the icon, title, description and click listener from the row position alone: 0 cards, 1
 * bomb, 2 shield. Each listener keeps this adapter and reads its activity field to play the click
 * sound and start the chosen game's activity.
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

public class MiniGameAdapter extends RecyclerView.Adapter {

    /**
     * Package-private so the three click listeners in this package can use it as the context for
     * sounds, intents and transitions.
     */
    Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MiniGameViewHolder viewHolder = (MiniGameViewHolder) holder;
        // There is no data list, so adding a game means raising getItemCount and adding a case
        // here. An uncovered position would keep a recycled row's old content and listener.
        switch (position) {
            case 0:
                viewHolder.icon.setImageResource(R.drawable.ic_minigame_cards);
                viewHolder.title.setText(R.string.minigames_game_cards);
                viewHolder.description.setText(R.string.minigames_game_cards_desc);
                viewHolder.container.setOnClickListener(new CardsGameClickListener(this));
                break;
            case 1:
                viewHolder.icon.setImageResource(R.drawable.ic_minigame_bomb);
                viewHolder.title.setText(R.string.minigames_game_bomb);
                viewHolder.description.setText(R.string.minigames_game_bomb_desc);
                viewHolder.container.setOnClickListener(new BombGameClickListener(this));
                break;
            case 2:
                viewHolder.icon.setImageResource(R.drawable.ic_minigame_shield);
                viewHolder.title.setText(R.string.minigames_game_shield);
                viewHolder.description.setText(R.string.minigames_game_shield_desc);
                viewHolder.container.setOnClickListener(new ShieldGameClickListener(this));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity as context and attached to parent only for layout parameters;
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.element_minigame, parent, false);
        return new MiniGameViewHolder(v);
    }

    class MiniGameViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView icon;
        TextView title;
        TextView description;

        MiniGameViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.element_minigame);
            this.icon = itemView.findViewById(R.id.element_minigame_icon);
            this.title = itemView.findViewById(R.id.element_minigame_title);
            this.description = itemView.findViewById(R.id.element_minigame_desc);
            TextView requiredRank = itemView.findViewById(R.id.element_minigame_required_rank);
        }

    }

    public MiniGameAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

}
