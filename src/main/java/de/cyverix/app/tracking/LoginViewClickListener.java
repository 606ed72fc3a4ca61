/*
 * Forwards a view click, together with the stored dialog, to a static handler chosen by `kind`. A
 * kind of 0 goes to the login activity, and any other value goes to the login fragment.
 */
package de.cyverix.app.tracking;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class LoginViewClickListener implements View.OnClickListener {
    public final int kind;

    public LoginViewClickListener(AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                LoginActivity.onDialogViewClick(dialog, view);
                return;
            default:
                LoginFragment.onDialogButtonClick(dialog, view);
                return;
        }
    }
}
