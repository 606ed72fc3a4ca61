package de.cyverix.app.settings;

import android.content.DialogInterface;

import de.cyverix.app.tracking.TrackingFragment;

/**
 * Forwards a dialog click to a static handler, chosen by `kind`. A kind of 0 goes to the settings
 * fragment's preference handler, and any other value goes to the tracking fragment's notice
 * handler.
 */
public final class SettingsFragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public SettingsFragmentDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SettingsFragment.onPreferenceDialogClick(dialog, which);
                return;
            default:
                TrackingFragment.onNoticeDialogClick(dialog, which);
                return;
        }
    }
}
