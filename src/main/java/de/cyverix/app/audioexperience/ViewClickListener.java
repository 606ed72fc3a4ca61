package de.cyverix.app.audioexperience;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.cyverix.app.settings.DebugGeneralFragment;
import de.cyverix.app.settings.SettingsFragment;
import de.cyverix.app.tracking.tutorial.TutorialPagerFragment;

/**
 * One click listener shared across screens, chosen by action: 0 is
 * AudioExperienceDialogFragment.onCloseClick, 1 is DebugGeneralFragment.onCloseClick, 2 is
 * SettingsFragment.onCloseClick, and any other value is TutorialPagerFragment.onCloseClick. The
 * fragment must be the class its action expects, or the cast throws.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int action;
    public final Fragment fragment;
    
    public ViewClickListener(final Fragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (action) {
            default: {
                TutorialPagerFragment.onCloseClick((TutorialPagerFragment)fragment, view);
                return;
            }
            case 1: {
                DebugGeneralFragment.onCloseClick((DebugGeneralFragment)fragment, view);
                return;
            }
            case 2: {
                SettingsFragment.onCloseClick((SettingsFragment)fragment, view);
                return;
            }
            case 0: {
                AudioExperienceDialogFragment.onCloseClick((AudioExperienceDialogFragment)fragment, view);
                return;
            }
        }
    }
}
