/*
 * Forwards a dialog click to a static handler, chosen by `kind`. A kind of 0 goes to the debug
 * activity, and any other value goes to the tracking fragment's info handler.
 */
package de.cyverix.app.settings;

import android.content.DialogInterface;

import de.cyverix.app.tracking.TrackingFragment;

public final class DebugDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DebugDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                DebugActivity.onDebugDialogClick(dialog, which);
                return;
            default:
                TrackingFragment.onInfoDialogClick(dialog, which);
                return;
        }
    }
}
