/*
 * Checks that the listener and observer classes send each call, chosen by an int kind or action,
 * to the right handler of the screen they were given. Every test starts from a reset TestBackend
 * and a fresh MainActivity. The helpers show a plain dialog, push a fragment through showFragment,
 * or show the audio experience dialog. Each helper idles the main looper so the change has taken
 * effect before anything is asserted.
 */
package de.cyverix.app.audioexperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import de.cyverix.app.MainActivity;
import de.cyverix.app.R;
import de.cyverix.app.TestBackend;
import de.cyverix.app.common.MeetingViewModel;
import de.cyverix.app.common.dom.SplitResultData;
import de.cyverix.app.favorites.FavoritesFragment;
import de.cyverix.app.selfie.SelfieActivity;
import de.cyverix.app.selfie.SelfieDialogClickListener;
import de.cyverix.app.settings.DebugDialogClickListener;
import de.cyverix.app.settings.DebugGeneralFragment;
import de.cyverix.app.settings.SettingsActivityDialogClickListener;
import de.cyverix.app.settings.SettingsFragment;
import de.cyverix.app.settings.SettingsFragmentDialogClickListener;
import de.cyverix.app.tracking.LoginViewClickListener;
import de.cyverix.app.tracking.TrackingDialogClickListener;
import de.cyverix.app.tracking.TrackingFragment;
import de.cyverix.app.tracking.TrackingGpsService;
import de.cyverix.app.tracking.tutorial.TutorialPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    /**
     * Rebuilt before each test, so fragments and dialogs never carry over from one test to the
     * next.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reset drops the view-model factory cached for an earlier application, so view models
        // bind to this test's application.
        TestBackend.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog showDialog() {
        // A dialog with only a message; the listeners under test are called directly with it, not
        // through a button.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("?").create();
        dialog.show();
        return dialog;
    }

    /** Each listener closes the dialog it is given. */
    private void assertCloses(DialogInterface.OnClickListener listener) {
        AlertDialog dialog = showDialog();
        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // Closing a dialog can post work to the main looper, so the looper is idled before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private <T extends Fragment> T push(T fragment) {
        activity.showFragment(fragment, null);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private AudioExperienceDialogFragment showAudioExperience() {
        AudioExperienceDialogFragment fragment = new AudioExperienceDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "audio");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void changeObserverSetsTheSwitchOrTheServiceNotification() {
        AudioExperienceDialogFragment fragment = showAudioExperience();
        // Kind 0 with the audio fragment must check its switch. Kind 1 with the service must put
        // the split result into the tracking notification, whose content text then shows the race
        // time.
        new ChangeObserver(0, fragment).onChanged(true);
        assertTrue(fragment.audioSwitch.isChecked());

        TrackingGpsService service = Robolectric.setupService(TrackingGpsService.class);
        SplitResultData result = new SplitResultData();
        result.displayName = "Anna O’Neill";
        result.raceTime = "00:24:40";
        new ChangeObserver(1, service).onChanged(result);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // getNotification with NOTIFICATION_ID finds the notification the service posted, and its
        // shadow exposes the content text.
        assertEquals("00:24:40", shadowOf(shadowOf(manager).getNotification(TrackingGpsService.NOTIFICATION_ID))
                .getContentText().toString());
    }

    @Test
    public void listChangeObserverFillsTheAudioListOrTheFavorites() {
        AudioExperienceDialogFragment audio = showAudioExperience();
        // With kind 0 the two titles must become two entries; with kind 1 the favourites list must
        // show P3 as its first row.
        new ListChangeObserver(audio, 0).onChanged(List.of("Track 1", "Track 2"));
        assertEquals(2, audio.entries.getCount());

        FavoritesFragment favorites = push(new FavoritesFragment());
        new ListChangeObserver(favorites, 1).onChanged(List.of("P3"));
        // The third child of the favourites view is its ListView.
        ListView list = (ListView) ((android.view.ViewGroup) favorites.getView()).getChildAt(2);
        assertEquals("P3", list.getItemAtPosition(0));
    }

    @Test
    public void viewClickListenerDismissesOrPopsItsFragment() {
        AudioExperienceDialogFragment audio = showAudioExperience();
        new ViewClickListener(audio, 0).onClick(new View(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isAdded());

        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment[] fragments = {new DebugGeneralFragment(), new SettingsFragment(), new TutorialPagerFragment()};
        // Actions 1 to 3 pair with the debug, settings and tutorial fragments in that order. Each
        // close must remove its fragment, and after all three the back stack must be empty.
        for (int action = 1; action <= 3; action++) {
            Fragment fragment = push(fragments[action - 1]);
            new ViewClickListener(fragment, action).onClick(new View(activity));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(fragment.isAdded());
        }
        assertEquals(0, manager.getBackStackEntryCount());
    }

    @Test
    public void dialogListenersCloseTheirDialogs() {
        TrackingFragment tracking = new TrackingFragment();
        // The SelfieActivity is built but not set up, so it is never created or shown; kind 1 is
        // given the tracking fragment instead.
        assertCloses(new SelfieDialogClickListener(0, Robolectric.buildActivity(SelfieActivity.class).get()));
        assertCloses(new SelfieDialogClickListener(1, tracking));
        assertCloses(new DebugDialogClickListener(0));
        assertCloses(new DebugDialogClickListener(1));
        assertCloses(new SettingsActivityDialogClickListener(0));
        assertCloses(new SettingsActivityDialogClickListener(1));
        assertCloses(new SettingsFragmentDialogClickListener(0));
        assertCloses(new SettingsFragmentDialogClickListener(1));
        assertCloses(new TrackingDialogClickListener(tracking, 0));

        // Kind 1 of TrackingDialogClickListener must cancel rather than dismiss, since only
        // cancel() fires the OnCancelListener. The one-element array lets the lambda record the
        // call, because a captured local must be effectively final.
        AlertDialog cancelled = showDialog();
        boolean[] cancel = new boolean[1];
        cancelled.setOnCancelListener(dialog -> cancel[0] = true);
        new TrackingDialogClickListener(tracking, 1).onClick(cancelled, DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancel[0]);

        // Both kinds of LoginViewClickListener get the dialog at construction; the clicked View is
        // a fresh one that is not attached to the dialog.
        for (int kind = 0; kind <= 1; kind++) {
            AlertDialog dialog = showDialog();
            new LoginViewClickListener(dialog, kind).onClick(new View(activity));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void favoritesScreenListsTheFavoritesItObservesAndOpensFromTheAddButton() throws Exception {
        // The test expects the favourites fragment to read this activity-scoped view model, so it
        // sees P2 added before it opened and P5 added after.
        MeetingViewModel viewModel = new ViewModelProvider(activity).get(MeetingViewModel.class);
        viewModel.addFavorite("P2");
        // Navigating to "_map" brings up the screen that holds favoritesBarAddButton.
        activity.navigateTo("_map");
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.favoritesBarAddButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FavoritesFragment favorites = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        viewModel.addFavorite("P5");

        ListView list = (ListView) ((android.view.ViewGroup) favorites.getView()).getChildAt(2);
        assertEquals(2, list.getCount());
        // P5 must come second, after P2: the list keeps the order of addition and updates while it
        // is shown.
        assertEquals("P5", list.getItemAtPosition(1));
        // No audio dialog fragment may have been added along the way.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("audio"));
    }
}
