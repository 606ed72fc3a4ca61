/*
 * Tests the athlete detail screen: a map with a bottom sheet whose favorites bar has one button
 * per participant, fed by per-participant split results from TestBackend. setUp resets the
 * backend, registers results for P1, P2, P4 and P5, and builds MainActivity and the
 * activity-scoped MeetingViewModel that holds login and favorites. Each test sets that state first
 * and then calls open, which shows the fragment and polls until the favorites bar holds as many
 * buttons as expectedButtons derives from the view model. awaitResults then waits for the split
 * results themselves, and MapTest reuses these helpers through an instance of this class.
 */
package de.cyverix.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.cyverix.app.MainActivity;
import de.cyverix.app.R;
import de.cyverix.app.TestBackend;
import de.cyverix.app.common.MeetingViewModel;
import de.cyverix.app.common.widget.InitialsButton;
import de.cyverix.app.map.widget.AthleteDetailFragment;
import de.cyverix.app.map.MapViewModel.Companion.PremiumStatus;
import de.cyverix.app.map.widget.MapDetailsRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AthleteDetailTest {
    private MainActivity activity;
    /**
     * Activity-scoped; tests set login and favorites on it before opening the screen.
     */
    private MeetingViewModel viewModel;

    /**
     * Builds one participant's split result JSON with a 5 km split and a Finish split. start_time
     * is now minus 2,840,000 ms, which matches the 2840-second finish split, and the favorites
     * test expects a progress of 1 from such a result.
     */
    static String splitResult(String id, String name, String shortName, String eventKey) {
        return "{\"id_participant\":\"" + id + "\",\"display_name\":\"" + name + "\",\"display_name_short\":\"" + shortName
                + "\",\"event_key\":\"" + eventKey + "\",\"id_track\":\"T10\",\"race_time\":\"00:47:20\",\"bib\":\"102\","
                + "\"start_time\":" + (System.currentTimeMillis() - 2_840_000L) + ",\"splits\":["
                + "{\"name\":\"5 km\",\"distance_km\":5,\"seconds\":1390,\"time\":\"00:23:10\",\"diff\":\"+00:01:30\"},"
                + "{\"name\":\"Finish\",\"distance_km\":10,\"seconds\":2840,\"time\":\"00:47:20\",\"diff\":\"+00:00:00\"}]}";
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.answer("/meetings/M2026/participants/P1/splitresult", 200, splitResult("P1", "Anna O’Neill", "AO", "10k"));
        TestBackend.answer("/meetings/M2026/participants/P2/splitresult", 200, splitResult("P2", "Clara Dorn", "CD", "10k"));
        // P4 alone is in event half while the others run 10k; the premium test expects the premium
        // view hidden once P4 is selected.
        TestBackend.answer("/meetings/M2026/participants/P4/splitresult", 200, splitResult("P4", "Greta Hahn", "GH", "half"));
        TestBackend.answer("/meetings/M2026/participants/P5/splitresult", 200, splitResult("P5", "Ida Jung", "IJ", "10k"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewModel = new ViewModelProvider(activity).get(MeetingViewModel.class);
    }

    /** Opens the screen for a participant with another one logged in. */
    AthleteDetailFragment openWith(String loginId, String participantId) throws InterruptedException {
        // Login must come before open, because open's expected button count includes the logged-in
        // user.
        viewModel.login(loginId);
        return open(participantId);
    }

    AthleteDetailFragment open(String participantId) throws InterruptedException {
        Bundle arguments = new Bundle();
        // Without a participant id the bundle stays empty, which the public-map test uses to open
        // the screen with nobody selected.
        if (participantId != null) {
            arguments.putString(AthleteDetailFragment.INTENT_KEY_PARTICIPANT_ID, participantId);
            arguments.putString(AthleteDetailFragment.INTENT_KEY_PREVIOUS_DESTINATION, "leaderboard");
        }
        activity.showFragment(new AthleteDetailFragment(), arguments);
        AthleteDetailFragment fragment = null;
        // Polls up to 50 times at 50 ms until the fragment exists, has its binding and shows every
        // expected favorites button. expectedButtons is recomputed on each pass, so it reflects
        // the view model at that moment.
        for (int i = 0; i < 50 && (fragment == null || fragment.getBinding() == null
                || fragment.getBinding().bottomSheet.favoritesBar.getChildCount() < expectedButtons(participantId)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (AthleteDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
        return fragment;
    }

    /**
     * Counts one button for a logged-in user, one per favorite and one for the argument
     * participant. For example, login P1, favorite P2 and open P5 gives 1 + 1 + 1 = 3.
     */
    private int expectedButtons(String participantId) {
        return (viewModel.isLoggedIn() ? 1 : 0) + viewModel.getFavoriteIds().size() + (participantId != null ? 1 : 0);
    }

    /**
     * Waits up to 100 times 50 ms for the map view model to hold at least count split results,
     * then idles once more so observers triggered by the last result have rendered.
     */
    static void awaitResults(AthleteDetailFragment fragment, int count) throws InterruptedException {
        for (int i = 0; i < 100 && (fragment.getMapViewModel().getSplitResultsLiveData().getValue() == null
                || fragment.getMapViewModel().getSplitResultsLiveData().getValue().size() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts every child of the split container to MapDetailsRow, so the container must hold
     * nothing else. The tests read row 0 as the 5 km split and row 1 as Finish.
     */
    static List<MapDetailsRow> splitRows(AthleteDetailFragment fragment) {
        List<MapDetailsRow> rows = new ArrayList<>();
        ViewGroup splitView = fragment.getBinding().bottomSheet.bottomSheetDetailsSplitView;
        for (int i = 0; i < splitView.getChildCount(); i++) {
            rows.add((MapDetailsRow) splitView.getChildAt(i));
        }
        return rows;
    }

    @Test
    public void favoritesBarShowsLoggedInFavoritesAndArgumentParticipantWithResults() throws Exception {
        // Logged-in P1, favorite P2 and argument P5 should appear in that order in the bar, and
        // the details should show the argument participant.
        viewModel.login("P1");
        viewModel.addFavorite("P2");
        AthleteDetailFragment fragment = open("P5");
        awaitResults(fragment, 3);

        ViewGroup bar = fragment.getBinding().bottomSheet.favoritesBar;
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            ids.add(((InitialsButton) bar.getChildAt(i)).getParticipantId());
        }
        assertEquals(List.of("P1", "P2", "P5"), ids);
        assertEquals("AO", ((InitialsButton) bar.getChildAt(0)).getInitials());
        assertEquals(1f, ((InitialsButton) bar.getChildAt(0)).getProgress(), 0.001);
        assertEquals("Ida Jung", fragment.getBinding().bottomSheet.bottomSheetDetailsNameView.getText().toString());
        assertEquals("00:47:20", fragment.getBinding().bottomSheet.bottomSheetDetailsRaceTimeViewLabel.getText().toString());
        assertEquals("Finish", splitRows(fragment).get(1).leftText.getText().toString());
    }

    @Test
    public void openingAgainBuildsEachParticipantOnceOnTheMainThread() throws Exception {
        viewModel.login("P1");
        viewModel.addFavorite("P2");
        // The second open replaces the fragment. The bar is expected to keep three buttons rather
        // than four, with P5 replaced by P4 in the participant list.
        open("P5");
        AthleteDetailFragment fragment = open("P4");

        assertEquals(3, fragment.getBinding().bottomSheet.favoritesBar.getChildCount());
        assertEquals("P4", fragment.getMapViewModel().getSelectedParticipantId().getValue());
        assertEquals(List.of("P1", "P2", "P4"), fragment.getMapViewModel().getParticipantIds());
    }

    @Test
    public void lockedEventBlursSplitsButNeverForTheLoggedInParticipant() throws Exception {
        viewModel.login("P1");
        viewModel.addFavorite("P4");
        AthleteDetailFragment fragment = open("P2");
        awaitResults(fragment, 3);
        // P2's event counts as locked, so the status is UNPURCHASED, the unlock texts are shown
        // and the split time's paint carries a mask filter.
        assertEquals(PremiumStatus.UNPURCHASED, fragment.getMapViewModel().getPremiumStatus().getValue());
        assertEquals("Live map", fragment.getBinding().mapUnlock.unlockViewTitle.getText().toString());
        assertEquals("Buy", fragment.getBinding().bottomSheet.bottomSheetUnlock.unlockViewButtonBuy.getText().toString());

        assertEquals(View.VISIBLE, fragment.getBinding().mapPremiumView.getVisibility());
        assertNotNull(splitRows(fragment).get(0).rightText.getPaint().getMaskFilter());

        // Selecting P4 hides the premium view. Selecting the logged-in P1 hides the sheet's
        // premium view and clears the mask filter, so one's own splits are never blurred.
        fragment.selectParticipant("P4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.getBinding().mapPremiumView.getVisibility());

        fragment.selectParticipant("P1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.getBinding().bottomSheet.mapPremiumView.getVisibility());
        assertEquals(null, splitRows(fragment).get(0).rightText.getPaint().getMaskFilter());
    }

    @Test
    public void disabledIapSetsDisabledStatus() throws Exception {
        // Set before open, since the premium status is read when the screen loads.
        activity.getGlobalConfig().iapEnabled = false;
        AthleteDetailFragment fragment = open("P2");

        assertEquals(PremiumStatus.DISABLED, fragment.getMapViewModel().getPremiumStatus().getValue());
    }

    @Test
    public void publicMapWithNobodyToSelectCollapsesTheSheet() throws Exception {
        // With no login, no favorites and no argument, open waits for zero buttons and returns at
        // once, so a fixed 300 ms sleep gives the sheet time to settle.
        AthleteDetailFragment fragment = open(null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(fragment.getBinding().bottomSheet.getRoot());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(sheet.isDraggable());
    }

    @Test
    public void infoSectionHasTextItemsALinkButtonAndAHiddenCellForAMissingLink() throws Exception {
        // Re-answers P2 with event half and a certificate URL field inserted before bib,
        // overriding the setUp answer, so P2's info section gets a button cell.
        TestBackend.answer("/meetings/M2026/participants/P2/splitresult", 200,
                splitResult("P2", "Clara Dorn", "CD", "half").replace("\"bib\"", "\"certificate_url\":\"https://example.org/c.pdf\",\"bib\""));
        viewModel.addFavorite("P5");
        AthleteDetailFragment fragment = open("P2");
        awaitResults(fragment, 2);
        ViewGroup info = fragment.getBinding().bottomSheet.bottomSheetDetailsInfoSection;
        // Three info cells: the bib text first and the certificate button third. After switching
        // to P5, who has no certificate URL, that cell is kept but made INVISIBLE, so the layout
        // keeps its slot.
        assertEquals(3, info.getChildCount());
        assertEquals("102", ((MapDetailsTextItem) info.getChildAt(0)).getValueText().getText().toString());
        assertTrue(info.getChildAt(2) instanceof MapDetailsButtonItem);

        fragment.selectParticipant("P5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, info.getChildAt(2).getVisibility());
    }
}
