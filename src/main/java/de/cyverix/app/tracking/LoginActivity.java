/*
 * Builds the login screen from its view binding, and on each button press starts a LoginAsyncTask
 * with the meeting id from the shared MeetingViewModel and the two typed fields. The task reports
 * back through onLogInResult. A locator marks its participant as logged in on the view model and
 * finishes the screen, while null shows a failure dialog whose OK button closes it through
 * LoginViewClickListener.
 */
package de.cyverix.app.tracking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import de.cyverix.app.R;
import de.cyverix.app.common.BaseActivity;
import de.cyverix.app.common.MeetingViewModel;
import de.cyverix.app.databinding.ActivityLoginBinding;
import de.cyverix.app.tracking.dom.RecordLocator;
import de.cyverix.app.tracking.task.api.LoginAsyncTask;

/** Logs the user in as the participant that a record locator and last name name. */
public class LoginActivity extends BaseActivity {
    /**
     * Public: AppRun fills the inputs and presses the button through it.
     */
    public ActivityLoginBinding binding;
    private MeetingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel = new ViewModelProvider(this).get(MeetingViewModel.class);
        // Both fields are read when the button is pressed, not when the listener is set.
        binding.loginButton.setOnClickListener(view -> new LoginAsyncTask(this, viewModel.getMeetingId(),
                binding.recordLocatorInput.getText().toString(), binding.lastnameInput.getText().toString()).execute());
    }

    @Override
    public String getScreenName() {
        return "Login";
    }

    /** A found locator logs its participant in and closes the screen; null shows an error. */
    public void onLogInResult(RecordLocator recordLocator) {
        if (recordLocator != null) {
            viewModel.login(recordLocator.getIdParticipant());
            finish();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(R.string.login_failed)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            // The button exists only once the dialog is shown, so the listener is set after
            // show(); it replaces the builder's null handler and is given kind 0.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new LoginViewClickListener(dialog, 0));
        }
    }

    public static void onDialogViewClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
