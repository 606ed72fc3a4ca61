package de.cyverix.app.settings;

import android.content.DialogInterface;

import de.cyverix.app.tracking.TrackingFragment;

/**
 * Forwards a dialog click to a static handler, chosen by `kind`. A kind of 0 goes to the settings
 * activity, and every other value goes to the tracking fragment's error handler.
 */
public final class SettingsActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public SettingsActivityDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SettingsActivity.onSettingsDialogClick(dialog, which);
                return;
            default:
                TrackingFragment.onErrorDialogClick(dialog, which);
                return;
        }
    }
}
