/*
 * Loads the split configurations for one event, sex and age group of a meeting on a background
 * thread and passes them to the loader on the UI thread. The four string parameters of execute are
 * read by position. A failed request, a parse error and a response without split configurations
 * all end in an empty list, so the loader never receives null.
 */
package de.cyverix.app.leaderboard.task.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.cyverix.app.MikaApplication;
import de.cyverix.app.common.ApiClient;
import de.cyverix.app.common.AppConstants;
import de.cyverix.app.leaderboard.dom.EventSplitConfig;
import de.cyverix.app.leaderboard.dom.EventSplits;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class EventSplitsAsyncTask extends AsyncTask<String, Void, EventSplits> {
    private final String TAG = "DEMO-APP-1000-" + EventSplitsAsyncTask.class.getSimpleName();

    private final EventSplitsLoader eventSplitsLoader;

    @Inject ApiClient apiClient;
    @Inject Gson gson;

    public EventSplitsAsyncTask(final Activity activity, final EventSplitsLoader eventSplitsLoader) {
        this.eventSplitsLoader = eventSplitsLoader;
        ((MikaApplication) activity.getApplication()).getComponent().inject(this);
    }

    public interface EventSplitsLoader {
        void onEventSplitsLoaded(final List<EventSplitConfig> eventSplitConfigs);
    }

    @Override
    public EventSplits doInBackground(final String... params) {
        // Parameters must be given in the order meetingId, eventKey, sex, ageGroupKey; they are
        // read before the try, so passing fewer than four throws instead of being logged.
        final String meetingId = params[0];
        final String eventKey = params[1];
        final String sex = params[2];
        final String ageGroupKey = params[3];

        Log.d(TAG, String.format("Load EventSplits for meetingId='%s'; eventKey='%s'; sex='%s'; ageGroupKey='%s'", meetingId, eventKey, sex, ageGroupKey));

        try {
            final Response<ResponseBody> httpResult = apiClient.getEventSplits(meetingId, eventKey, sex, ageGroupKey, AppConstants.PARAM_USER_LANG).execute();
            // Only HTTP 200 with a body is parsed; anything else logs the response code, or "null"
            // when there is no response, and falls through to return null.
            if (httpResult != null && httpResult.body() != null && httpResult.raw().code() == HttpURLConnection.HTTP_OK) {
                final String json = httpResult.body().string();
                return gson.fromJson(json, EventSplits.class);
            } else {
                final String responseCode = httpResult != null ? httpResult.raw().code() + "" : "null";
                Log.w(TAG, String.format("Could not process Get-EventSplits for meetingId: %s and eventKey: %s; Response code: %s", meetingId, eventKey, responseCode));
            }
        } catch (final Exception e) {
            Log.e(TAG, String.format("Could not process Get-EventSplits for meetingId: %s and eventKey: %s; ExceptionMsg: %s", meetingId, eventKey, e), e);
        }
        return null;
    }

    @Override
    public void onPostExecute(final EventSplits eventSplits) {

        // Both a null result and a result whose split configurations are null become an empty list
        // here.
        if (eventSplits == null || eventSplits.getSplitConfigs() == null) {
            eventSplitsLoader.onEventSplitsLoaded(Collections.<EventSplitConfig>emptyList());
        } else {
            eventSplitsLoader.onEventSplitsLoaded(eventSplits.getSplitConfigs());
        }
    }
}
