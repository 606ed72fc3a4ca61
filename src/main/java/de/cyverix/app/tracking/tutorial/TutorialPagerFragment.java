package de.cyverix.app.tracking.tutorial;

import android.view.View;

import androidx.fragment.app.Fragment;

/** The tutorial's pager: its close button pops it. */
public class TutorialPagerFragment extends Fragment {
    public static void onCloseClick(TutorialPagerFragment fragment, View view) {
        fragment.getParentFragmentManager().popBackStack();
    }
}
