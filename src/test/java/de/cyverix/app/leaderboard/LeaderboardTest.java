/*
 * Exercises the leaderboard screen and its three background loaders against canned HTTP answers
 * from TestBackend, which setUp resets before each test so no answers or recorded requests carry
 * over. The screen test drives MainActivity end to end: it polls the main looper until the list
 * fills, then checks the request paths the server recorded and follows a row click into the
 * athlete detail screen. The loader tests run each AsyncTask directly and wait for it with finish,
 * so callbacks posted to the main thread have run before anything is asserted.
 */
package de.cyverix.app.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import de.cyverix.app.MainActivity;
import de.cyverix.app.R;
import de.cyverix.app.TestBackend;
import de.cyverix.app.common.dom.AgeGroup;
import de.cyverix.app.leaderboard.dom.EventSplitConfig;
import de.cyverix.app.leaderboard.dom.Leaders;
import de.cyverix.app.leaderboard.task.api.AgeGroupAsyncTask;
import de.cyverix.app.leaderboard.task.api.EventSplitsAsyncTask;
import de.cyverix.app.leaderboard.task.api.LeaderAsyncTask;
import de.cyverix.app.map.widget.AthleteDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    /**
     * Two age groups for event 10k, with W30 first; the screen test expects the leaders request to
     * use that first group's sex and key.
     */
    static final String AGE_GROUPS = "{\"event_definition\":{\"age_groups\":[{\"key\":\"W30\",\"sex\":\"W\",\"event_key\":\"10k\"},{\"key\":\"M30\",\"sex\":\"M\",\"event_key\":\"10k\"}]}}";
    /**
     * Two leaders ranked 1 and 2. The list rows are expected as rank, dot, name, two spaces and
     * time, and the first leader's id P2 is what the click carries into the detail screen.
     */
    static final String LEADERS = "{\"leaders\":[{\"rank\":1,\"id_participant\":\"P2\",\"display_name\":\"Clara Dorn\",\"time\":\"00:47:20\"},"
            + "{\"rank\":2,\"id_participant\":\"P5\",\"display_name\":\"Ida Jung\",\"time\":\"00:52:30\"}]}";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Blocks on the task's background result first and only then drains the main looper, so the
     * result callback posted to the main thread has delivered its values; idling first could run
     * before anything was posted.
     */
    private static void finish(android.os.AsyncTask<?, ?, ?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leaderboardShowsLeadersOfFirstAgeGroupAtLastSplitAndOpensAthlete() throws Exception {
        TestBackend.answer("/meetings/M2026/events/10k/agegroups", 200, AGE_GROUPS);
        TestBackend.answer("/meetings/M2026/events/half/agegroups", 200, "{\"event_definition\":{\"age_groups\":[]}}");
        // Two split keys; the expected leaders request uses split=finish, the last of them.
        TestBackend.answer("/meetings/M2026/events/10k/splits", 200, "{\"split_configs\":[{\"key\":\"5k\"},{\"key\":\"finish\"}]}");
        TestBackend.answer("/meetings/M2026/leaders", 200, LEADERS);

        activity.navigateTo("leaderboard");
        ListView list = null;
        // Loading spans several background tasks, so the loop sleeps and idles up to 50 times
        // (about 5 seconds) until the container shows a list with both leaders. If it never fills,
        // the assertions below fail.
        for (int i = 0; i < 50 && (list == null || list.getCount() < 2); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment's root view is cast straight to ListView, so this expects the
            // leaderboard's root view to be the list itself.
            list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        }

        assertEquals("1. Clara Dorn  00:47:20", list.getItemAtPosition(0));
        assertEquals("2. Ida Jung  00:52:30", list.getItemAtPosition(1));
        List<String> paths = new ArrayList<>();
        // Drains every recorded request and stops once none arrives within 10 ms, so the assertion
        // sees the whole call sequence and prints it on failure.
        for (RecordedRequest request; (request = TestBackend.SERVER.takeRequest(10, TimeUnit.MILLISECONDS)) != null; ) {
            paths.add(request.getPath());
        }
        // Event 10k, split finish, sex W and group W30 show that the leaders request combines the
        // last split with the first age group, starting at offset 0 with 20 rows.
        assertTrue(paths.toString(), paths.contains("/meetings/M2026/leaders?event=10k&split=finish&sex=W&agegroup=W30&offset=0&limit=20&lang=en"));

        // Clicking row 0 should replace the container with the athlete detail fragment, passing
        // the leader's participant id as an argument.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AthleteDetailFragment detail = (AthleteDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals("P2", detail.requireArguments().getString(AthleteDetailFragment.INTENT_KEY_PARTICIPANT_ID));
    }

    @Test
    public void ageGroupsArriveInOrderAndAFailedKeyIsSkipped() throws Exception {
        TestBackend.answer("/meetings/M1/events/a/agegroups", 200, AGE_GROUPS);
        // Key b answers 500. Its groups are expected to be missing, a and c still arrive in key
        // order, and the final callback still reports success.
        TestBackend.answer("/meetings/M1/events/b/agegroups", 500, "");
        TestBackend.answer("/meetings/M1/events/c/agegroups", 200,
                "{\"event_definition\":{\"age_groups\":[{\"key\":\"W40\",\"sex\":\"W\",\"event_key\":\"c\"}]}}");
        List<String> keys = new ArrayList<>();
        // A one-element array lets the lambda record the final flag, because a captured local must
        // be effectively final.
        boolean[] finalFlag = new boolean[1];

        finish(new AgeGroupAsyncTask(activity, "M1", List.of("a", "b", "c"),
                groups -> { for (AgeGroup group : groups) keys.add(group.key); }, success -> finalFlag[0] = success).execute());

        assertEquals(List.of("W30", "M30", "W40"), keys);
        assertTrue(finalFlag[0]);
    }

    @Test
    public void splitConfigsReachTheLoaderAndAFailedLoadGivesAnEmptyList() throws Exception {
        TestBackend.answer("/meetings/M1/events/a/splits", 200, "{\"split_configs\":[{\"key\":\"5k\",\"name\":\"5 km\"}]}");
        List<List<EventSplitConfig>> loaded = new ArrayList<>();

        finish(new EventSplitsAsyncTask(activity, loaded::add).execute("M1", "a", "W", "W30"));
        // Event key missing has no registered answer, so this load fails; the consumer is still
        // expected to receive a list, and that list is empty.
        finish(new EventSplitsAsyncTask(activity, loaded::add).execute("M1", "missing", "W", "W30"));

        assertEquals("5 km", loaded.get(0).get(0).name);
        assertTrue(loaded.get(1).isEmpty());
    }

    @Test
    public void leadersPageSendsUndefinedForNullKeysAndDefaultPageSize() throws Exception {
        TestBackend.answer("/meetings/M1/leaders", 200, LEADERS);
        List<Leaders> loaded = new ArrayList<>();

        // Null event and split keys are expected to appear as the literal undefined in the query.
        // The last two arguments, x and many, are expected to leave offset 0 and limit 20.
        finish(new LeaderAsyncTask(activity, loaded::add).execute("M1", null, null, "W", "W30", "x", "many"));

        assertEquals("P2", loaded.get(0).leaders.get(0).idParticipant);
        assertEquals("/meetings/M1/leaders?event=undefined&split=undefined&sex=W&agegroup=W30&offset=0&limit=20&lang=en",
                TestBackend.takeRequest().getPath());
    }
}
