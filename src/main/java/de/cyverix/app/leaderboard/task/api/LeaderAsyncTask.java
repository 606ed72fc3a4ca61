/*
 * Loads one page of leaderboard entries for a meeting, event, split, sex and age group on a
 * background thread and hands the parsed Leaders to the loader on the UI thread. Execute takes
 * seven positional strings, the last two being the page offset and page size, which are parsed to
 * ints with fallbacks. Any failed request or exception delivers null to the loader.
 */
package de.cyverix.app.leaderboard.task.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.cyverix.app.MikaApplication;
import de.cyverix.app.common.ApiClient;
import de.cyverix.app.common.AppConstants;
import de.cyverix.app.leaderboard.dom.Leaders;

import java.net.HttpURLConnection;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class LeaderAsyncTask extends AsyncTask<String, Void, Leaders> {
    private final String TAG = "DEMO-APP-1000-" + LeaderAsyncTask.class.getSimpleName();

    private final LeaderLoader leaderLoader;

    @Inject ApiClient apiClient;
    @Inject Gson gson;

    public LeaderAsyncTask(final Activity activity, final LeaderLoader leaderLoader) {
        this.leaderLoader = leaderLoader;
        ((MikaApplication) activity.getApplication()).getComponent().inject(this);
    }

    public interface LeaderLoader {
        void onLeaderLoaded(final Leaders leaders);
    }

    /**
     * Integer.valueOf throws a NumberFormatException, caught here as RuntimeException, for null or
     * non-numeric text. For example, "40" gives 40 and "abc" gives the default.
     */
    private int extractInt(final String stringInt, final int defaultValue) {
        try {
            return Integer.valueOf(stringInt);
        } catch (final RuntimeException e) {
            Log.w(TAG, "Could not parse stringInt: " + stringInt);
            return defaultValue;
        }
    }

    @Override
    public Leaders doInBackground(final String... params) {
        final String meetingId = params[0];
        // Null event and split keys are sent as "undefined"; sex and ageGroupKey are passed on
        // unchanged, even when null.
        final String eventKey = params[1] != null ? params[1] : "undefined";
        final String splitKey = params[2] != null ? params[2] : "undefined";
        final String sex = params[3];
        final String ageGroupKey = params[4];
        // Offset falls back to 0 and page size to 20, so params[6] = "" requests 20 items.
        final int currentOffset = extractInt(params[5], 0);
        final int maxItemsPerPage = extractInt(params[6], 20);

        Log.d(TAG, String.format("Load Leaders for meetingId='%s'; eventKey='%s'; splitKey='%s', sex='%s'; ageGroupKey='%s'",
                meetingId, eventKey, splitKey, sex, ageGroupKey));

        try {
            final Response<ResponseBody> httpResult = apiClient.getLeader(meetingId, eventKey, splitKey, sex, ageGroupKey, currentOffset, maxItemsPerPage, AppConstants.PARAM_USER_LANG).execute();
            if (httpResult != null && httpResult.body() != null && httpResult.raw().code() == HttpURLConnection.HTTP_OK) {
                final String json = httpResult.body().string();
                return gson.fromJson(json, Leaders.class);
            } else {
                final String responseCode = httpResult != null ? httpResult.raw().code() + "" : "null";
                Log.w(TAG, String.format("Could not process Get-Leaders for meetingId: %s and eventKey: %s and splitKey='%s' and sex='%s'; Response code: %s", meetingId, eventKey, splitKey, sex, responseCode));
            }
        } catch (final Exception e) {
            Log.e(TAG, String.format("Could not process Get-Leaders for meetingId: %s and eventKey: %s and splitKey='%s' and sex='%s'; ExceptionMsg: %s", meetingId, eventKey, splitKey, sex, e), e);
        }
        return null;
    }

    @Override
    public void onPostExecute(final Leaders leaders) {
        // Leaders is null after any failure and is passed on as it is, so the loader must handle
        // null.
        leaderLoader.onLeaderLoaded(leaders);
    }
}
