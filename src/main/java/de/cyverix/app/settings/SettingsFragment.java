package de.cyverix.app.settings;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

/** The settings page: its close button pops it; its preference dialog closes. */
public class SettingsFragment extends Fragment {
    public static void onCloseClick(SettingsFragment fragment, View view) {
        fragment.getParentFragmentManager().popBackStack();
    }

    public static void onPreferenceDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
