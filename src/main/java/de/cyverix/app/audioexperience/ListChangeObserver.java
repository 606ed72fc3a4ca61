package de.cyverix.app.audioexperience;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import de.cyverix.app.favorites.FavoritesFragment;

import java.util.List;

/**
 * Dispatches a LiveData change by kind: 0 goes to AudioExperienceDialogFragment.onEntriesChanged
 * and any other value to FavoritesFragment.onFavoritesChanged. The fragment and the emitted List
 * must match, or the cast throws.
 */
public final class ListChangeObserver implements Observer {

    public final int kind;
    public final Fragment fragment;

    public ListChangeObserver(final Fragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            default: {
                FavoritesFragment.onFavoritesChanged((FavoritesFragment)fragment, (List)value);
                return;
            }
            case 0: {
                AudioExperienceDialogFragment.onEntriesChanged((AudioExperienceDialogFragment)fragment, (List)value);
                return;
            }
        }
    }
}
