/*
 * Shows one page of the collection screen. The integer argument "position" (0 champions, 1 skins,
 * 2 wards, 3 icons) picks a list from the GameState singleton. The page is either a placeholder
 * message, when that list is empty, or a four-column grid fed by a CollectionAdapter over that
 * list. The adapter is built before the emptiness check, so getAdapter returns it even when the
 * placeholder is shown.
 */
package com.alvenor.hexchest.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenor.hexchest.R;
import com.alvenor.hexchest.data.GameState;

public class CollectionFragment extends Fragment {

    private CollectionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the view is created. Bundle.getInt yields 0 when the key is
        // absent, so a missing position shows champions.
        switch (getArguments().getInt("position")) {
            case 0:
                adapter = new CollectionAdapter(getContext(), GameState.getInstance().getChampions());
                break;
            case 1:
                adapter = new CollectionAdapter(getContext(), GameState.getInstance().getSkins());
                break;
            case 2:
                adapter = new CollectionAdapter(getContext(), GameState.getInstance().getWards());
                break;
            case 3:
                adapter = new CollectionAdapter(getContext(), GameState.getInstance().getIcons());
                break;
        }
        // Each empty branch formats collection_empty with that category's loot name and returns
        // the placeholder instead of a list. For example, position 1 with no skins inserts
        // open_chest_loot_skin.
        if (getArguments().getInt("position") == 0 && GameState.getInstance().getChampions().isEmpty()) {
            RelativeLayout empty = (RelativeLayout) View.inflate(getContext(), R.layout.view_empty, null);
            TextView emptyText = empty.findViewById(R.id.view_empty_text);
            emptyText.setText(getString(R.string.collection_empty, getString(R.string.open_chest_loot_champion)));
            return empty;
        } else if (getArguments().getInt("position") == 1 && GameState.getInstance().getSkins().isEmpty()) {
            RelativeLayout empty = (RelativeLayout) View.inflate(getContext(), R.layout.view_empty, null);
            TextView emptyText = empty.findViewById(R.id.view_empty_text);
            emptyText.setText(getString(R.string.collection_empty, getString(R.string.open_chest_loot_skin)));
            return empty;
        } else if (getArguments().getInt("position") == 2 && GameState.getInstance().getWards().isEmpty()) {
            RelativeLayout empty = (RelativeLayout) View.inflate(getContext(), R.layout.view_empty, null);
            TextView emptyText = empty.findViewById(R.id.view_empty_text);
            emptyText.setText(getString(R.string.collection_empty, getString(R.string.open_chest_loot_ward)));
            return empty;
        } else if (getArguments().getInt("position") == 3 && GameState.getInstance().getIcons().isEmpty()) {
            RelativeLayout empty = (RelativeLayout) View.inflate(getContext(), R.layout.view_empty, null);
            TextView emptyText = empty.findViewById(R.id.view_empty_text);
            emptyText.setText(getString(R.string.collection_empty, getString(R.string.open_chest_loot_icon)));
            return empty;
        } else {
            // Reached for any non-empty list, and also for a position outside 0–3, where the
            // switch set no adapter and the grid gets null.
            RecyclerView recyclerView = new RecyclerView(getContext(), null);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.setAdapter(adapter);
            return recyclerView;
        }
    }

    /**
     * Null until onCreateView has run; afterwards it is the adapter for this page's list.
     */
    public CollectionAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
