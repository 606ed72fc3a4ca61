/*
 * Builds its screen in code: a text field, an add button and a list. A tap hands the trimmed field
 * text to the inherited view model's addFavorite, the view model's favorites are observed for the
 * view's lifetime, and onFavoritesChanged refills the list adapter from the ids it is given.
 */
package de.cyverix.app.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.cyverix.app.R;
import de.cyverix.app.audioexperience.ListChangeObserver;
import de.cyverix.app.common.MeetingBaseFragment;

import java.util.List;

/** The "favorites" module: lists the favourite participants and adds one by its id. */
public class FavoritesFragment extends MeetingBaseFragment {
    ArrayAdapter<String> favorites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText participantId = new EditText(requireContext());
        layout.addView(participantId);
        Button add = new Button(requireContext());
        add.setText(R.string.add);
        // An empty or blank field still passes an empty string.
        add.setOnClickListener(view -> viewModel.addFavorite(participantId.getText().toString().trim()));
        layout.addView(add);
        favorites = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(requireContext());
        listView.setAdapter(favorites);
        layout.addView(listView);
        // Uses the view's lifecycle owner rather than the fragment's, tying the observation to
        // this view.
        viewModel.favorites.observe(getViewLifecycleOwner(), new ListChangeObserver(this, 1));
        return layout;
    }

    public static void onFavoritesChanged(FavoritesFragment fragment, List<?> favoriteIds) {
        // Clears and then re-adds, so the list mirrors the ids in order, duplicates included, and
        // a null id shows as "null". The adapter must already exist, so this needs onCreateView to
        // have run first.
        fragment.favorites.clear();
        for (Object id : favoriteIds) {
            fragment.favorites.add(String.valueOf(id));
        }
    }
}
