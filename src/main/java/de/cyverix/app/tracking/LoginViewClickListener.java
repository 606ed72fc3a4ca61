package de.cyverix.app.tracking;

import android.view.View;

public final class LoginViewClickListener implements View.OnClickListener {
    public final int kind;

    public LoginViewClickListener(androidx.appcompat.app.b_2 dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }
    public final androidx.appcompat.app.b_2 dialog;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        androidx.appcompat.app.b_2 dialog = this.dialog;
        // Kind 0 sends the click to LoginActivity, every other kind to LoginFragment; both receive
        // the same stored dialog and the clicked view.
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
