/*
 * Drives LoginActivity under Robolectric against TestBackend. Before each activity is built, the
 * backend is reset and given two record locators: R100 for participant P1 in meeting M2026, with a
 * typographic apostrophe in the surname, and R200 for meeting M2025. Tests either type a locator
 * and a name and wait for the login button to come back, or call LoginAsyncTask.doInBackground
 * directly on the test thread to see which combinations give a RecordLocator and which give null.
 */
package de.cyverix.app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import de.cyverix.app.TestBackend;
import de.cyverix.app.common.MeetingViewModel;
import de.cyverix.app.tracking.dom.RecordLocator;
import de.cyverix.app.tracking.task.api.LoginAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        // The stored surname uses a right single quotation mark, so a typed ASCII apostrophe
        // matches only if login treats the two as equal.
        TestBackend.answer("/recordlocators/R100", 200,
                "{\"id\":\"R100\",\"lastname\":\"O’Neill\",\"meeting_id\":\"M2026\",\"id_participant\":\"P1\"}");
        TestBackend.answer("/recordlocators/R200", 200,
                "{\"id\":\"R200\",\"lastname\":\"Hahn\",\"meeting_id\":\"M2025\",\"id_participant\":\"P4\"}");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The click disables the button while the request runs. The loop polls up to 50 times at 50 ms
     * (about 2.5 s), idling the main looper each time so that the posted result can run. The final
     * assert fails if the button never comes back.
     */
    private void logIn(String recordLocator, String lastname) throws InterruptedException {
        activity.binding.recordLocatorInput.setText(recordLocator);
        activity.binding.lastnameInput.setText(lastname);
        activity.binding.loginButton.performClick();
        assertFalse(activity.binding.loginButton.isEnabled());
        for (int i = 0; i < 50 && !activity.binding.loginButton.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.binding.loginButton.isEnabled());
    }

    @Test
    public void matchingLocatorLogsTheParticipantIn() throws InterruptedException {
        // Spaces around the locator and a lower-case surname still match, so login trims the
        // locator and compares surnames without regard to case.
        logIn(" R100 ", "o'neill");

        MeetingViewModel viewModel = new ViewModelProvider(activity).get(MeetingViewModel.class);
        assertTrue(viewModel.isLoggedIn());
        assertEquals("P1", viewModel.getLoginId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherMeetingOrNameShowsTheErrorDialogThatItsButtonCloses() throws Exception {
        // R200 belongs to meeting M2025, and "Berg" is not R100's surname, so each check gives
        // null.
        assertNull(new LoginAsyncTask(activity, "M2026", "R200", "Hahn").doInBackground());
        assertNull(new LoginAsyncTask(activity, "M2026", "R100", "Berg").doInBackground());

        logIn("R100", "");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(new ViewModelProvider(activity).get(MeetingViewModel.class).isLoggedIn());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void typographicApostropheInStoredNameMatches() {
        // The upper-case ASCII apostrophe still matches the stored "O’Neill".
        RecordLocator recordLocator = new LoginAsyncTask(activity, "M2026", "R100", "O'NEILL").doInBackground();

        assertEquals("P1", recordLocator.getIdParticipant());
    }
}
