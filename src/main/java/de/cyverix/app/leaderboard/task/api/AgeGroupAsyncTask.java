/*
 * Fetches the age groups of one meeting for a list of event keys on a background thread, sending
 * one HTTP request per key in list order. Each event's age groups go to the partial loader on the
 * UI thread as soon as they are parsed, and the final loader then gets a single success flag. The
 * API client and Gson are injected in the constructor, so they are ready before execute is called.
 * A non-OK response only skips its event, while any exception stops the remaining keys and reports
 * false.
 */
package de.cyverix.app.leaderboard.task.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.cyverix.app.MikaApplication;
import de.cyverix.app.common.ApiClient;
import de.cyverix.app.common.AppConstants;
import de.cyverix.app.common.dom.AgeGroup;
import de.cyverix.app.leaderboard.dom.AgeGroups;

import java.net.HttpURLConnection;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class AgeGroupAsyncTask extends AsyncTask<Void, AgeGroup, Boolean> {
    private final String TAG = "DEMO-APP-1000-" + AgeGroupAsyncTask.class.getSimpleName();

    private final AgeGroupsPartialLoader partialLoader;
    private final AgeGroupsFinalLoader finalLoader;
    private final String meetingId;
    private final List<String> eventKeyList;

    @Inject ApiClient apiClient;
    @Inject Gson gson;

    /**
     * Injection runs here, which requires the activity's application to be a MikaApplication, or
     * the cast fails.
     */
    public AgeGroupAsyncTask(final Activity activity, final String meetingId, final List<String> eventKeyList,
                             final AgeGroupsPartialLoader partialLoader, final AgeGroupsFinalLoader finalLoader) {
        this.partialLoader = partialLoader;
        this.finalLoader = finalLoader;
        this.meetingId = meetingId;
        this.eventKeyList = eventKeyList;
        ((MikaApplication) activity.getApplication()).getComponent().inject(this);

    }

    public interface AgeGroupsFinalLoader {
        void onAgeGroupsLoadFinished(final boolean success);
    }

    public interface AgeGroupsPartialLoader {
        void onAgeGroupsPartiallyLoaded(final AgeGroup... partialAgeGroups);
    }

    @Override
    public Boolean doInBackground(final Void... params) {
        Log.d(TAG, String.format("Load AgeGroups for meetingId='%s'; eventKeys='%s'", meetingId, eventKeyList));
        try {
            for (final String eventKey : eventKeyList) {
                final Response<ResponseBody> httpResult = apiClient.getEventAgeGroups(meetingId, eventKey, AppConstants.PARAM_USER_LANG).execute();
                // A missing, bodiless or non-200 response is logged and skipped, and the loop goes
                // on with the next key; the task can still finish with true.
                if (httpResult != null && httpResult.body() != null && httpResult.raw().code() == HttpURLConnection.HTTP_OK) {
                    final String json = httpResult.body().string();
                    final AgeGroups ageGroups = gson.fromJson(json, AgeGroups.class);
                    // Events without a definition or an age group list publish nothing. Example:
                    // keys A and B, where A returns 404 and B returns three groups, give one
                    // progress call with three groups and then true.
                    if (ageGroups != null && ageGroups.getEventDefinition() != null && ageGroups.getEventDefinition().getAgeGroups() != null) {
                        final List<AgeGroup> ageGroupList = ageGroups.getEventDefinition().getAgeGroups();
                        // publishProgress hands this array to onProgressUpdate on the UI thread,
                        // once per event that has age groups.
                        publishProgress(ageGroupList.toArray(new AgeGroup[ageGroupList.size()]));
                    }
                } else {
                    final String responseCode = httpResult != null ? httpResult.raw().code() + "" : "null";
                    Log.w(TAG, String.format("Could not process Get-AgeGroups for meetingId: %s and eventKey: %s; Response code: %s", meetingId, eventKey, responseCode));
                }
            }
            return true;
        } catch (final Exception e) {
            Log.e(TAG, String.format("Could not process Get-AgeGroups for meetingId: %s and eventKeys: %s; ExceptionMsg: %s", meetingId, eventKeyList, e), e);
        }
        return false;
    }

    @Override
    public void onPostExecute(final Boolean result) {
        // A null result is passed on as false, so the final loader always receives a plain
        // boolean.
        finalLoader.onAgeGroupsLoadFinished(result == null ? false: result);
    }

    @Override
    public void onProgressUpdate(final AgeGroup... partialAgeGroups) {
        partialLoader.onAgeGroupsPartiallyLoaded(partialAgeGroups);
    }
}
