/*
 * Forwards a dialog button click to one of two static handlers, chosen by `kind`. A kind of 0 goes
 * to the selfie activity, and any other value goes to the tracking fragment. `target` is cast to
 * the matching type, so a mismatched target throws.
 */
package de.cyverix.app.selfie;

import android.content.DialogInterface;

import de.cyverix.app.tracking.TrackingFragment;

public final class SelfieDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public SelfieDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SelfieActivity.onSelfieDialogClick((SelfieActivity) target, dialog, which);
                return;
            default:
                TrackingFragment.onTrackingDialogClick((TrackingFragment) target, dialog, which);
                return;
        }
    }
}
