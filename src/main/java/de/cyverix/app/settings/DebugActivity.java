/*
 * Static dialog handler for the debug screen: it dismisses the dialog whichever button was
 * pressed.
 */
package de.cyverix.app.settings;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/** The debug screen's dialog handler. */
public class DebugActivity extends AppCompatActivity {
    public static void onDebugDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
