package de.cyverix.app.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

/** The debug settings page: its close button pops it. */
public class DebugGeneralFragment extends Fragment {
    public static void onCloseClick(DebugGeneralFragment fragment, View view) {
        fragment.getParentFragmentManager().popBackStack();
    }
}
