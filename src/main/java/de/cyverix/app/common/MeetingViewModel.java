/*
 * Loads both configurations from bundled JSON assets at construction and restores the stored
 * preferences, login and favourites, then serves them to the host's screens. Network and push work
 * runs on one single-thread scheduled executor, so news subscriptions and the repeating
 * split-result polls never overlap. Polled results collect in a map and are published as a list
 * through LiveData. Every change to preferences, login or favourites is written straight through
 * SharedPrefsManager, and the executor stops when the view model is cleared.
 */
package de.cyverix.app.common;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import de.cyverix.app.MikaApplication;
import de.cyverix.app.common.dom.GlobalConfig;
import de.cyverix.app.common.dom.I18N;
import de.cyverix.app.common.dom.MeetingConfig;
import de.cyverix.app.common.dom.MeetingPrefs;
import de.cyverix.app.common.dom.SplitResultData;
import de.cyverix.app.news.dom.NewsItem;
import de.cyverix.app.push.AWSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The meeting's state shared by the host's screens: the shipped configuration and texts, the
 * user's login, favourites and preferences, the news feeds, push subscriptions and split results.
 */
public class MeetingViewModel extends AndroidViewModel {
    /**
     * The gap between the end of one poll and the start of the next, because the polls use
     * scheduleWithFixedDelay.
     */
    public static final long SPLIT_CALL_INTERVAL_SECONDS = 30;
    private final String TAG = "MeetingViewModel";

    private final MikaApplication application;
    private final Gson gson;
    private final MeetingConfig meetingConfig;
    private final GlobalConfig globalConfig;
    private final MeetingPrefs meetingPrefs;
    /**
     * Keyed by "moduleName/index", as getRssFeedByCategory builds it.
     */
    private final Map<String, MutableStateFlow<List<NewsItem>>> rssFeeds = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Holds one scheduled poll per participant. Its presence means polling is active, and
     * loadSplitResult checks it before storing a result.
     */
    private final Map<String, Future<?>> splitCalls = new ConcurrentHashMap<>();
    /**
     * The last successful result per participant; a failed poll leaves it unchanged.
     */
    private final Map<String, SplitResultData> latestSplitResults = new ConcurrentHashMap<>();
    public final MutableLiveData<List<SplitResultData>> splitResults = new MutableLiveData<>();
    public final MutableLiveData<List<String>> favorites = new MutableLiveData<>();

    public MeetingViewModel(@NonNull Application application) {
        super(application);
        this.application = (MikaApplication) application;
        // MikaApplication builds the component in Application.onCreate, which runs before any
        // activity creates this view model.
        gson = this.application.getComponent().getGson();
        // A missing asset makes readAsset throw IllegalStateException, so construction fails
        // rather than running without a configuration.
        meetingConfig = MeetingConfig.fromJson(gson, readAsset("meeting.json"));
        globalConfig = gson.fromJson(readAsset("global.json"), GlobalConfig.class);
        MeetingPrefs prefs = gson.fromJson(SharedPrefsManager.get(application, SharedPrefsManager.Key.MEETING_PREFS, "{}"), MeetingPrefs.class);
        // fromJson can return null, for example for a stored "null", so an empty MeetingPrefs
        // takes its place.
        meetingPrefs = prefs != null ? prefs : new MeetingPrefs();
        String favoriteIds = SharedPrefsManager.get(application, SharedPrefsManager.Key.FAVORITE_IDS, "");
        // "" would split into [""], so it becomes an empty list instead; "a,b" becomes [a, b]. The
        // list is copied into an ArrayList because Arrays.asList is fixed-size.
        favorites.setValue(favoriteIds.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(favoriteIds.split(","))));
    }

    private String readAsset(String name) {
        try (InputStream in = application.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Configuration missing: " + name, e);
        }
    }

    public MeetingConfig getMeetingConfig() {
        return meetingConfig;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public String getMeetingId() {
        return meetingConfig.meetingId;
    }

    /** The text for the key in the shipped texts; the key itself when there is none. */
    public String getI18nString(String key) {
        // Uses the key itself as the default, so a missing text shows the raw key.
        return getI18nString(key, key);
    }

    public String getI18nString(String key, String defaultValue) {
        // A null key or a missing i18n map also falls back to the default.
        String text = key != null && globalConfig.i18n != null ? globalConfig.i18n.get(key) : null;
        return text != null ? text : defaultValue;
    }

    public String getI18nString(I18N.Key key) {
        return getI18nString(key.name());
    }

    public MeetingPrefs getMeetingPrefs() {
        return meetingPrefs;
    }

    public void saveMeetingPrefs() {
        SharedPrefsManager.put(application, SharedPrefsManager.Key.MEETING_PREFS, gson.toJson(meetingPrefs));
    }

    public String getLoginId() {
        return SharedPrefsManager.get(application, SharedPrefsManager.Key.LOGIN_ID, null);
    }

    public boolean isLoggedIn() {
        // A null or empty stored id means logged out.
        return !TextUtils.isEmpty(getLoginId());
    }

    public void login(String participantId) {
        SharedPrefsManager.put(application, SharedPrefsManager.Key.LOGIN_ID, participantId);
    }

    public List<String> getFavoriteIds() {
        return favorites.getValue();
    }

    public void addFavorite(String participantId) {
        // Works on a copy, so the list LiveData currently holds is never changed in place and
        // observers get a new instance. setValue must be called on the main thread.
        List<String> ids = new ArrayList<>(getFavoriteIds());
        // Empty ids and duplicates are ignored. The ids are stored comma-joined, so [a, b] plus c
        // is saved as "a,b,c".
        if (!participantId.isEmpty() && !ids.contains(participantId)) {
            ids.add(participantId);
            SharedPrefsManager.put(application, SharedPrefsManager.Key.FAVORITE_IDS, TextUtils.join(",", ids));
            favorites.setValue(ids);
        }
    }

    /** The feed of one category of a news module, filled by the news screen's RSS task. */
    public MutableStateFlow<List<NewsItem>> getRssFeedByCategory(String moduleName, int index) {
        // For example ("news", 2) uses the key "news/2". The first call creates an empty flow and
        // later calls return the same one, so the RSS task and the screen share it.
        return rssFeeds.computeIfAbsent(moduleName + "/" + index, key -> StateFlowKt.MutableStateFlow(Collections.<NewsItem>emptyList()));
    }

    /** Subscribes this device to the module's news topic and keeps the subscription. */
    public void subscribeNewsPush(String moduleName) {
        // Runs on the executor, off the main thread, because it makes network calls.
        executor.execute(() -> {
            String endpoint = getDeviceEndpoint();
            String topicArn = AWSUtils.INSTANCE.createTopic(AWSUtils.INSTANCE.getTopicNameForNews(getMeetingId(), moduleName));
            // Subscribes only when both the endpoint and the topic exist. Otherwise nothing is
            // stored, so a later call tries again.
            String subscriptionArn = endpoint != null && topicArn != null ? AWSUtils.INSTANCE.subscribeTopic(topicArn, endpoint) : null;
            if (subscriptionArn != null) {
                storeNewsPush(moduleName, subscriptionArn);
            }
        });
    }

    /** Ends the module's subscription, if any, and keeps the refusal ("") so nobody asks again. */
    public void unsubscribeNewsPush(String moduleName) {
        executor.execute(() -> {
            String subscriptionArn = meetingPrefs.newsPushes.get(moduleName);
            if (!TextUtils.isEmpty(subscriptionArn)) {
                AWSUtils.INSTANCE.unSubscribeTopic(subscriptionArn);
            }
            storeNewsPush(moduleName, "");
        });
    }

    /**
     * Synchronized so that a map update and its save are not interleaved with another caller.
     */
    private synchronized void storeNewsPush(String moduleName, String value) {
        meetingPrefs.newsPushes.put(moduleName, value);
        saveMeetingPrefs();
    }

    /** Registers the device's endpoint once and keeps its ARN. */
    private String getDeviceEndpoint() {
        // The endpoint ARN is cached in preferences, so registration happens only while nothing is
        // stored.
        String endpoint = SharedPrefsManager.get(application, SharedPrefsManager.Key.DEVICE_ENDPOINT, null);
        if (endpoint == null) {
            endpoint = AWSUtils.INSTANCE.registerDeviceEndpoint(FirebaseMessaging.getInstance().getToken(), getLoginId());
            // A failed registration (null) is not stored, so the next subscription tries again.
            if (endpoint != null) {
                SharedPrefsManager.put(application, SharedPrefsManager.Key.DEVICE_ENDPOINT, endpoint);
            }
        }
        return endpoint;
    }

    /** Loads the participant's split results now and again every SPLIT_CALL_INTERVAL_SECONDS. */
    public void startSplitCalls(String participantId) {
        // computeIfAbsent prevents a second poll when the same participant is started twice. The
        // first load runs immediately, with a delay of 0.
        splitCalls.computeIfAbsent(participantId, id -> executor.scheduleWithFixedDelay(
                () -> loadSplitResult(id), 0, SPLIT_CALL_INTERVAL_SECONDS, TimeUnit.SECONDS));
    }

    /** Stops the participant's split calls; its result leaves the list. */
    public void stopSplitCalls(String participantId) {
        Future<?> call = splitCalls.remove(participantId);
        if (call != null) {
            // cancel(false) lets a load that is already running finish. Its result is then
            // dropped, because the participant's entry was removed above and loadSplitResult
            // checks for it.
            call.cancel(false);
        }
        // Publishes only when something was actually removed. postValue allows calls from any
        // thread.
        if (latestSplitResults.remove(participantId) != null) {
            splitResults.postValue(new ArrayList<>(latestSplitResults.values()));
        }
    }

    public SplitResultData getLatestSplitResult(String participantId) {
        // Returns null for a null id, because ConcurrentHashMap does not accept null keys.
        return participantId != null ? latestSplitResults.get(participantId) : null;
    }

    private void loadSplitResult(String participantId) {
        try {
            Response<ResponseBody> response = application.getComponent().getApiClient()
                    .getSplitResult(getMeetingId(), participantId, AppConstants.PARAM_USER_LANG).execute();
            // A non-200 code or a missing body only logs, and the previous result stays.
            if (response.code() == 200 && response.body() != null) {
                SplitResultData data = gson.fromJson(response.body().string(), SplitResultData.class);
                // Stopping may happen while the request is in flight, so the result is kept only
                // if polling is still active.
                if (data != null && splitCalls.containsKey(participantId)) {
                    latestSplitResults.put(participantId, data);
                    splitResults.postValue(new ArrayList<>(latestSplitResults.values()));
                }
            } else {
                Log.w(TAG, "Split result of " + participantId + ": response code " + response.code());
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not load split result of " + participantId, e);
        }
    }

    @Override
    protected void onCleared() {
        // shutdownNow interrupts a running load and drops every scheduled poll, so no work
        // continues once the view model is cleared.
        executor.shutdownNow();
    }
}
