/*
 * Holds one static dialog handler, which only dismisses the dialog; the activity and button
 * arguments are never read.
 */
package de.cyverix.app.selfie;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/** The selfie screen's dialog handler. */
public class SelfieActivity extends AppCompatActivity {
    public static void onSelfieDialogClick(SelfieActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
