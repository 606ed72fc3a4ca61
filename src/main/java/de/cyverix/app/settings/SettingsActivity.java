/*
 * Static dialog handler for the settings screen, which dismisses the dialog regardless of the
 * button pressed.
 */
package de.cyverix.app.settings;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/** The settings screen's dialog handler. */
public class SettingsActivity extends AppCompatActivity {
    public static void onSettingsDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
