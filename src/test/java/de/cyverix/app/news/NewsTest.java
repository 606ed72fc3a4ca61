/*
 * Tests the news screen, which loads RSS feeds from TestBackend, shows them as rows under headers
 * with category chips, and asks once per module whether to enable push notifications. setUp
 * answers a race feed and a sponsors feed before each test. open launches NewsActivity for a
 * module name, and viewModel returns its activity-scoped MeetingViewModel, where feeds are held
 * per module and category index. awaitRows polls until the adapter holds enough rows, while
 * answerPrompt and awaitNewsPush drive the push prompt and wait until its answer is stored.
 */
package de.cyverix.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.cyverix.app.R;
import de.cyverix.app.TestBackend;
import de.cyverix.app.common.AppConstants;
import de.cyverix.app.common.MeetingViewModel;
import de.cyverix.app.common.SharedPrefsManager;
import de.cyverix.app.news.dom.NewsItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * A channel title and two items: the first has both a plain description and an HTML-escaped
     * content:encoded body, the second only a description. The encoded body is expected as the
     * description and its text-only form as the short description.
     */
    static final String RACE = "<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>City Run news</title>"
            + "<item><title>Start</title><description>plain</description><content:encoded>&lt;p&gt;rich&lt;/p&gt;</content:encoded>"
            + "<pubDate>Sun, 03 May 2026</pubDate><link>https://example.org/a</link></item>"
            + "<item><title>Course</title><description>by the river</description></item></channel></rss>";
    /**
     * One-item sponsors feed, shown as the second category.
     */
    static final String SPONSORS = "<rss><channel><title>Our sponsors</title><item><title>Water</title></item></channel></rss>";

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.answer("/rss/race.xml", 200, RACE);
        TestBackend.answer("/rss/sponsors.xml", 200, SPONSORS);
    }

    public static NewsActivity open(String moduleName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra(AppConstants.INTENT_KEY_MODULE_NAME, moduleName);
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    public static MeetingViewModel viewModel(NewsActivity activity) {
        return new androidx.lifecycle.ViewModelProvider(activity).get(MeetingViewModel.class);
    }

    static List<NewsItem> awaitRows(NewsActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.newsRecyclerView);
        // Polls up to 50 times at 100 ms and returns whatever rows exist, even if count is never
        // reached.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((NewsAdapter) list.getAdapter()).getItems();
    }

    public static void answerPrompt(int button) {
        // Takes the newest dialog, so the prompt must be the last one shown.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((AlertDialog) prompt).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored answer of the news module's prompt, once the view model has stored it. */
    public static String awaitNewsPush(NewsActivity activity) {
        String answer = null;
        // Polls up to 100 times at 50 ms until the meeting preferences contain a news key. It
        // returns the whole stored text, or null if the key never appears.
        for (int i = 0; i < 100 && answer == null; i++) {
            SystemClock.sleep(50);
            answer = SharedPrefsManager.get(activity, SharedPrefsManager.Key.MEETING_PREFS, "");
            answer = answer.contains("\"news\"") ? answer : null;
        }
        return answer;
    }

    @Test
    public void feedsReachTheNewsScreenUnderTheirHeaders() throws Exception {
        NewsActivity activity = open("news");

        // Seven rows: each of the two categories has a section header and its channel header, then
        // its items, so (1 + 1 + 2) + (1 + 1 + 1) = 7.
        List<NewsItem> rows = awaitRows(activity, 7);

        assertEquals("Race news", rows.get(0).getTitle());
        assertTrue(rows.get(1).isCategory());
        assertEquals("City Run news", rows.get(1).getTitle());
        assertEquals("<p>rich</p>", rows.get(2).getDescription());
        assertEquals("rich", rows.get(2).getShortDescription());
        assertEquals("Sun, 03 May 2026", rows.get(2).getPubdate());
        assertEquals("by the river", rows.get(3).getDescription());
        assertEquals("Sponsors", rows.get(4).getTitle());
        assertEquals("Water", rows.get(6).getTitle());

        // Replacing category 1 with one item swaps Water for Juice, so the expected rows drop to 6
        // with Juice at index 5.
        viewModel(activity).getRssFeedByCategory("news", 1).setValue(List.of(new NewsItem(false, "Juice")));
        shadowOf(Looper.getMainLooper()).idle();
        rows = awaitRows(activity, 6);
        assertEquals(6, rows.size());
        assertEquals("Juice", rows.get(5).getTitle());
    }

    @Test
    public void aFailedFeedDoesNotUseUpTheFirstBatch() throws Exception {
        TestBackend.answer("/rss/race.xml", 500, "");
        NewsActivity activity = open("news");
        awaitRows(activity, 4);
        MeetingViewModel viewModel = viewModel(activity);
        // Category 0 gets a stale item and category 1 is emptied. After showNews reloads, category
        // 1 is expected to hold two entries again and category 0 to be empty.
        viewModel.getRssFeedByCategory("news", 0).setValue(List.of(new NewsItem(false, "stale")));
        viewModel.getRssFeedByCategory("news", 1).setValue(List.of());

        activity.showNews("news");
        for (int i = 0; i < 50 && viewModel.getRssFeedByCategory("news", 1).getValue().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, viewModel.getRssFeedByCategory("news", 1).getValue().size());
        assertTrue(viewModel.getRssFeedByCategory("news", 0).getValue().isEmpty());
    }

    @Test
    public void chipsShowForAnchorsWithTwoCategoriesAndScrollToTheirHeader() throws Exception {
        NewsActivity activity = open("news");
        awaitRows(activity, 7);
        ViewGroup chips = activity.findViewById(R.id.newsCategoryChipList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newsCategoryScrollView).getVisibility());
        assertEquals(2, chips.getChildCount());

        // Clicking the second chip should scroll to its header. The list is measured and laid out
        // at 480 by 40 px because the layout manager only reports visible positions after layout;
        // index 4 is the Sponsors header.
        chips.getChildAt(1).performClick();

        RecyclerView list = activity.findViewById(R.id.newsRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40);
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // The _about module is expected to produce no chip row.
        NewsActivity about = open("_about");
        awaitRows(about, 2);
        assertEquals(View.GONE, about.findViewById(R.id.newsCategoryScrollView).getVisibility());
    }

    @Test
    public void pushPromptShowsOncePerModule() {
        open("news");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        // Opening _about only provides a context for waiting until the news answer is stored.
        // ShadowDialog.reset then clears the dialog record, so any second prompt would show up.
        awaitNewsPush(open("_about"));
        ShadowDialog.reset();

        open("news");

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thirdRefusedPermissionOpensTheSettingsDialog() {
        // Two attempts are stored before this open. After the positive answer the settings dialog
        // is expected, and the attempt counter is expected to remain 2.
        SharedPrefsManager.addNotificationPermissionAttempt(RuntimeEnvironment.getApplication());
        SharedPrefsManager.addNotificationPermissionAttempt(RuntimeEnvironment.getApplication());
        open("news");

        answerPrompt(DialogInterface.BUTTON_POSITIVE);

        android.app.AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notifications are off", shadowOf(settings).getTitle().toString());
        assertEquals(2, (int) SharedPrefsManager.get(RuntimeEnvironment.getApplication(), SharedPrefsManager.Key.NOTIFICATION_PERMISSION_ATTEMPTS, 0));
    }
}
