/*
 * Builds a small dialog in code, with a switch above a list, and offers static callbacks that take
 * the fragment as an argument. One mirrors an enabled flag into the switch, one dismisses the
 * dialog, and one replaces the list's contents. The callbacks use fields that onCreateView sets,
 * so they work only once the view exists.
 */
package de.cyverix.app.audioexperience;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import java.util.List;

/** The audio experience dialog: a switch for its on state and a list of its entries. */
public class AudioExperienceDialogFragment extends DialogFragment {
    SwitchCompat audioSwitch;
    ArrayAdapter<Object> entries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        audioSwitch = new SwitchCompat(requireContext());
        layout.addView(audioSwitch);
        entries = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(requireContext());
        listView.setAdapter(entries);
        layout.addView(listView);
        return layout;
    }

    public static void onEnabledChanged(AudioExperienceDialogFragment fragment, Boolean enabled) {
        // A null flag counts as off.
        fragment.audioSwitch.setChecked(Boolean.TRUE.equals(enabled));
    }

    public static void onCloseClick(AudioExperienceDialogFragment fragment, View view) {
        fragment.dismiss();
    }

    public static void onEntriesChanged(AudioExperienceDialogFragment fragment, List<?> list) {
        // Clearing first makes addAll a full replacement; by default the adapter notifies its list
        // view after each change.
        fragment.entries.clear();
        fragment.entries.addAll(list);
    }
}
