/*
 * Shows one category page of loot on the open screen, chosen by the integer argument "position": 0
 * items, 1 companions, 2 buildings, 3 workers, 4 boosts, each read from the GameState singleton.
 * Every page inflates the same wrapper, which holds a grid, a message and an arrow. An empty list
 * shows the message with the arrow bobbing; otherwise the four-column grid of a LootAdapter is
 * shown. onCreate must build the animation before onCreateView uses it, and refreshPage acts only
 * once onCreateView has set the adapter and views.
 */
package com.alvenor.hexchest.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenor.hexchest.OpenActivity;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.data.GameState;

public class OpenLootFragment extends Fragment {

    /**
     * Public so the host can reach this page's LootAdapter. It stays null before onCreateView, or
     * for a position outside 0–4.
     */
    public LootAdapter adapter;
    private TranslateAnimation arrowAnimation;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ImageView arrow;

    /**
     * Points the adapter at category index through setCategory, then redoes the empty check for
     * that index and switches between grid and message; an index outside 0–4 shows the grid.
     */
    public void refreshPage(int index) {
        if (adapter != null) {
            adapter.setCategory(index);
            String text = null;
            // Rarity categories nest two formats: index 1 with no companions gives open_empty
            // wrapping open_chest_loot_rarity wrapping open_chest_loot_skin. Index 4 passes
            // open_chest_loot_material straight to open_empty.
            if (index == 0 && GameState.getInstance().getItems().isEmpty()) {
                text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_champion)));
            } else if (index == 1 && GameState.getInstance().getCompanions().isEmpty()) {
                text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_skin)));
            } else if (index == 2 && GameState.getInstance().getBuildings().isEmpty()) {
                text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_ward)));
            } else if (index == 3 && GameState.getInstance().getWorkers().isEmpty()) {
                text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_icon)));
            } else if (index == 4 && GameState.getInstance().getBoosts().isEmpty()) {
                text = getString(R.string.open_empty, getString(R.string.open_chest_loot_material));
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // Clearing the animation stops the endless bobbing, so the hidden arrow does not
                // keep animating.
                arrow.clearAnimation();
                arrow.setVisibility(View.GONE);
            }
            if (text != null) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setText(text);
                emptyText.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                arrow.startAnimation(arrowAnimation);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Moves the arrow from its place to 90 pixels up over 1.5 s, then back down through
        // REVERSE, forever, eased at both ends.
        arrowAnimation = new TranslateAnimation(0, 0, 0, -90);
        arrowAnimation.setDuration(1500);
        arrowAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        arrowAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        arrowAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout wrapper = (RelativeLayout) View.inflate(getContext(), R.layout.view_empty, null);
        recyclerView = wrapper.findViewById(R.id.view_empty_recyclerview);
        emptyText = wrapper.findViewById(R.id.view_empty_text);
        arrow = wrapper.findViewById(R.id.view_empty_arrow);
        // Stays empty when the list has items; here the message view's own visibility is left as
        // the layout sets it, unlike in refreshPage.
        String text = "";
        if (this.getArguments().getInt("position") == 0 && GameState.getInstance().getItems().isEmpty()) {
            text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_champion)));
            arrow.setVisibility(View.VISIBLE);
            arrow.startAnimation(arrowAnimation);
        } else if (this.getArguments().getInt("position") == 1 && GameState.getInstance().getCompanions().isEmpty()) {
            text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_skin)));
            arrow.setVisibility(View.VISIBLE);
            arrow.startAnimation(arrowAnimation);
        } else if (this.getArguments().getInt("position") == 2 && GameState.getInstance().getBuildings().isEmpty()) {
            text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_ward)));
            arrow.setVisibility(View.VISIBLE);
            arrow.startAnimation(arrowAnimation);
        } else if (this.getArguments().getInt("position") == 3 && GameState.getInstance().getWorkers().isEmpty()) {
            text = getString(R.string.open_empty, getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_icon)));
            arrow.setVisibility(View.VISIBLE);
            arrow.startAnimation(arrowAnimation);
        } else if (this.getArguments().getInt("position") == 4 && GameState.getInstance().getBoosts().isEmpty()) {
            text = getString(R.string.open_empty, getString(R.string.open_chest_loot_material));
            arrow.setVisibility(View.VISIBLE);
            arrow.startAnimation(arrowAnimation);
        } else {
            // Only the non-empty case makes the grid visible; the empty cases leave it as the
            // layout sets it.
            recyclerView.setVisibility(View.VISIBLE);
        }
        emptyText.setText(text);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The adapter is created for every valid position, empty or not, so a later refreshPage
        // can switch an empty page to the grid without rebuilding views.
        switch (this.getArguments().getInt("position")) {
            case 0:
                adapter = new LootAdapter((OpenActivity) getActivity(), GameState.getInstance().getItems());
                break;
            case 1:
                adapter = new LootAdapter((OpenActivity) getActivity(), GameState.getInstance().getCompanions());
                break;
            case 2:
                adapter = new LootAdapter((OpenActivity) getActivity(), GameState.getInstance().getBuildings());
                break;
            case 3:
                adapter = new LootAdapter((OpenActivity) getActivity(), GameState.getInstance().getWorkers());
                break;
            case 4:
                adapter = new LootAdapter((OpenActivity) getActivity(), GameState.getInstance().getBoosts());
                break;
            // A position outside 0–4 returns the wrapper with no adapter, so refreshPage does
            // nothing for this page.
            default:
                return wrapper;
        }
        recyclerView.setAdapter(adapter);
        return wrapper;
    }

}
