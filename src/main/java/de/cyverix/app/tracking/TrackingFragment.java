/*
 * Static handlers for the tracking screen's dialogs. All of them but onCancelDialogClick only
 * dismiss. onCancelDialogClick calls cancel(), which also fires the dialog's OnCancelListener, and
 * dismiss() does not. The fragment and button arguments are never read.
 */
package de.cyverix.app.tracking;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/** The tracking screen's dialog handlers: each closes its dialog. */
public class TrackingFragment extends Fragment {
    public static void onTrackingDialogClick(TrackingFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onInfoDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onErrorDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onNoticeDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onConfirmDialogClick(TrackingFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onCancelDialogClick(TrackingFragment fragment, DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
