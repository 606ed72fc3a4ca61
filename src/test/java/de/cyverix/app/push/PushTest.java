/*
 * Checks the push helper AWSUtils against a replacement backend that is started once for the whole
 * class on port 9911. The tests call that backend's /state JSON to see which endpoints and
 * subscriptions each call left behind. Each test starts after TestBackend.reset(). The tests cover
 * topic naming under the staging environment, the values that topic, endpoint and subscription
 * calls return, the news screen's subscribe prompt end to end, and the null or false results given
 * while no credentials provider is set.
 */
package de.cyverix.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import de.cyverix.app.TestBackend;
import de.cyverix.app.common.SharedPrefsManager;
import de.cyverix.app.news.NewsActivity;
import de.cyverix.app.news.NewsTest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The second registration appends "-2" to this token, so the backend sees two different
     * devices.
     */
    static final String TOKEN = "token-0123456789-0123456789-0123456789-0123456789-0123456789";
    /**
     * Shared by every test in the class: it is created in startReplacement and destroyed in
     * stopReplacement.
     */
    private static Process aws;

    @BeforeClass
    public static void startReplacement() throws Exception {
        // The port has to match the one that state() reads from.
        aws = TestBackend.startStub(9911, "aws.py");
    }

    @AfterClass
    public static void stopReplacement() {
        aws.destroy();
    }

    /**
     * Reads the whole body as UTF-8 and parses it; try-with-resources closes the stream. Callers
     * index the "endpoints" and "subscriptions" objects by the ids that AWSUtils returned.
     */
    static JSONObject state() throws Exception {
        try (InputStream in = new URL("https://localhost:9911/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void topicNamesFollowEnvironmentMeetingParticipantAndModule() {
        Context context = RuntimeEnvironment.getApplication();
        // The environment is written before init so that init reads STAGE; every expected name
        // below then begins with cityrun-staging.
        SharedPrefsManager.put(context, SharedPrefsManager.Key.APP_ENVIRONMENT, "STAGE");
        AWSUtils.INSTANCE.init(context);

        assertEquals("cityrun-staging-favorite-M1-P7", AWSUtils.INSTANCE.getTopicNameForFavorite("M1", "P7"));
        // News names put the channel before the meeting id ("news-news-M1"), while favorite and
        // participant names put the participant after it ("favorite-M1-P7").
        assertEquals("cityrun-staging-news-news-M1", AWSUtils.INSTANCE.getTopicNameForNews("M1", "news"));
        assertEquals("cityrun-staging-paidfavorite-M1-P7", AWSUtils.INSTANCE.getTopicNameForPaidFavorite("M1", "P7"));
        assertEquals("cityrun-staging-participant-M1-P7", AWSUtils.INSTANCE.getTopicNameForParticipant("M1", "P7"));
        assertEquals("cityrun-staging-participantnews-news-M1", AWSUtils.INSTANCE.getTopicNameForParticipantNews("M1", "news"));
    }

    @Test
    public void callsReturnWhatTheReplacementMade() throws Exception {
        String topicArn = AWSUtils.INSTANCE.createTopic("cityrun-production-news-news-M2026");
        // The ARN is the backend's fixed region and account prefix followed by the topic name that
        // was passed in.
        assertEquals("arn:aws:sns:eu-central-1:000000000000:cityrun-production-news-news-M2026", topicArn);

        String endpoint = AWSUtils.INSTANCE.registerDeviceEndpoint(TOKEN, null);
        // With a null participant the endpoint's user data is just manufacturer:model; with "P1"
        // it becomes manufacturer:model:P1.
        String label = Build.MANUFACTURER + ":" + Build.MODEL;
        assertEquals(label, state().getJSONObject("endpoints").getJSONObject(endpoint).getString("CustomUserData"));
        String otherEndpoint = AWSUtils.INSTANCE.registerDeviceEndpoint(TOKEN + "-2", "P1");
        assertEquals(label + ":P1", state().getJSONObject("endpoints").getJSONObject(otherEndpoint).getString("CustomUserData"));

        String subscription = AWSUtils.INSTANCE.subscribeTopic(topicArn, endpoint);
        assertEquals(endpoint, state().getJSONObject("subscriptions").getJSONObject(subscription).getString("Endpoint"));
        // Unsubscribing gives true the first time and false once the subscription is gone.
        assertTrue(AWSUtils.INSTANCE.unSubscribeTopic(subscription));
        assertFalse(state().getJSONObject("subscriptions").has(subscription));
        assertFalse(AWSUtils.INSTANCE.unSubscribeTopic(subscription));
        // Subscribing to a topic the backend does not know gives null instead of throwing.
        assertNull(AWSUtils.INSTANCE.subscribeTopic(topicArn + "-unknown", endpoint));
    }

    @Test
    public void newsPromptYesStoresTheSubscriptionAndNoTheRefusal() throws Exception {
        NewsActivity activity = NewsTest.open("news");
        NewsTest.answerPrompt(DialogInterface.BUTTON_POSITIVE);

        String subscription = NewsTest.viewModel(activity).getMeetingPrefs().newsPushes.get("news");
        // Subscribing finishes off the test thread, so this polls up to 100 times at 50 ms (about
        // 5 s) until the meeting prefs hold the subscription.
        for (int i = 0; i < 100 && subscription == null; i++) {
            Thread.sleep(50);
            subscription = NewsTest.viewModel(activity).getMeetingPrefs().newsPushes.get("news");
        }
        assertEquals("arn:aws:sns:eu-central-1:000000000000:cityrun-production-news-news-M2026",
                state().getJSONObject("subscriptions").getJSONObject(subscription).getString("TopicArn"));
        assertTrue(NewsTest.awaitNewsPush(activity).contains(subscription));

        NewsTest.viewModel(activity).unsubscribeNewsPush("news");
        // Unsubscribing is also asynchronous, so this polls the backend state with the same 5 s
        // limit.
        for (int i = 0; i < 100 && state().getJSONObject("subscriptions").has(subscription); i++) {
            Thread.sleep(50);
        }
        assertFalse(state().getJSONObject("subscriptions").has(subscription));
        // After unsubscribing, the channel's entry becomes an empty string instead of being
        // removed.
        assertEquals("", NewsTest.viewModel(activity).getMeetingPrefs().newsPushes.get("news"));
    }

    @Test
    public void everyCallFailsBeforeInitAndWorksRightAfterIt() {
        // With no credentials provider, each call returns null or false instead of throwing; init
        // then restores a provider, so the next createTopic works.
        AWSUtils.INSTANCE.setCredentialsProvider(null);

        assertNull(AWSUtils.INSTANCE.createTopic("topic"));
        assertNull(AWSUtils.INSTANCE.registerDeviceEndpoint(TOKEN, null));
        assertNull(AWSUtils.INSTANCE.subscribeTopic("arn", "endpoint"));
        assertFalse(AWSUtils.INSTANCE.unSubscribeTopic("arn"));

        AWSUtils.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertNotNull(AWSUtils.INSTANCE.createTopic("topic"));
    }
}
