/*
 * Forwards a dialog click, with the stored fragment, to one of two static `TrackingFragment`
 * handlers. A kind of 0 goes to the confirm handler, and any other value goes to the cancel
 * handler.
 */
package de.cyverix.app.tracking;

import android.content.DialogInterface;

public final class TrackingDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public TrackingDialogClickListener(TrackingFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    public final TrackingFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                TrackingFragment.onConfirmDialogClick(fragment, dialog, which);
                return;
            default:
                TrackingFragment.onCancelDialogClick(fragment, dialog, which);
                return;
        }
    }
}
