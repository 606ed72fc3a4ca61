/*
 * Static handler for a dialog button in the login fragment: the click dismisses the given dialog
 * and ignores the view.
 */
package de.cyverix.app.tracking;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/** The login fragment's dialog button handler. */
public class LoginFragment extends Fragment {
    public static void onDialogButtonClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
