/*
 * Checks a login on a background thread by fetching a record locator by id and accepting it only
 * if its last name and meeting match. `onPreExecute` disables the login button and fades in the
 * progress holder. `doInBackground` returns the locator, or null on every failure. `onPostExecute`
 * hides the progress, re-enables the button and hands the result to the activity.
 */
package de.cyverix.app.tracking.task.api;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.google.gson.Gson;

import de.cyverix.app.common.ApiClient;
import de.cyverix.app.tracking.LoginActivity;
import de.cyverix.app.tracking.dom.RecordLocator;

import java.net.HttpURLConnection;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import org.apache.commons.lang3.StringUtils;
import retrofit2.Response;

public class LoginAsyncTask extends AsyncTask<Void, Void, RecordLocator> {

    AlphaAnimation inAnimation;
    AlphaAnimation outAnimation;
    private final String TAG = "ACME-WRAT-1896-LoginAsyncTask";
    private final LoginActivity activity;
    @Inject
    Gson gson;
    @Inject
    ApiClient apiClient;
    private final String recordLocatorId;
    private final String lastname;
    private final String lastnameModified;
    private final String meetingId;

    /**
     * The id and last name are trimmed, so a null for either throws here, while `meetingId` is
     * kept exactly as given.
     */
    public LoginAsyncTask(final LoginActivity activity, final String meetingId, final String recordLocatorId, final String lastname) {
        super();
        this.activity = activity;
        this.meetingId = meetingId;
        this.recordLocatorId = recordLocatorId.trim();
        this.lastname = lastname.trim();
        // Replaces the ASCII apostrophe with the typographic one, so an entered "O'Neil" also
        // matches a stored "O’Neil".
        this.lastnameModified = this.lastname.replace('\'','’');
        activity.getMikaApplication().getComponent().inject(this);
    }

    @Override
    public void onPreExecute(){
        super.onPreExecute();

        // Stays disabled until `onPostExecute` re-enables it, so a second login cannot start while
        // this one runs.
        activity.binding.loginButton.setEnabled(false);
        //  Change UI to indicated connecting to server
        this.inAnimation = new AlphaAnimation(0f, 1f);
        this.inAnimation.setDuration(200);
        this.activity.binding.progressBarHolder.setAnimation(this.inAnimation);
        this.activity.binding.progressBarHolder.setVisibility(View.VISIBLE);

    }

    @Override
    public RecordLocator doInBackground(Void... params) {
        try {
            // Get RecordLocator for provided RecordLocator Id
            Response<ResponseBody> response = apiClient.getRecordLocator(recordLocatorId).execute();
            // Check if HTTP response status indicates success
            if (response != null && response.body() != null && response.code() == HttpURLConnection.HTTP_OK ) {

                // Parse
                RecordLocator recordLocator = gson.fromJson(response.body().string(), RecordLocator.class);

                // Last names are compared ignoring case against both spellings, and a blank stored
                // name never matches. The meeting id must match exactly, including case.
                boolean validRecordLocator = recordLocator != null && StringUtils.isNotBlank(recordLocator.getLastname())
                        && (StringUtils.equalsIgnoreCase(recordLocator.getLastname(), this.lastname) || StringUtils.equalsIgnoreCase(recordLocator.getLastname(), this.lastnameModified))
                        // Check if recordLocator meeting is meeting this app serves
                        && this.meetingId.equals(recordLocator.getMeetingId());

                if(validRecordLocator){
                    return recordLocator;
                } else {
                    Log.d(TAG, String.format("RecordLocator does not match passed params: %s", recordLocator));
                }
            } else {
                Log.w(TAG, String.format("Could not process Get-RecordLocator Response Code:'%s' for recordLocatorId: %s", response != null ? response.code() + "" : "null", recordLocatorId));
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Could not process Get-RecordLocator for recordLocatorId: %s; ExceptionMsg: %s", recordLocatorId, e), e);
        }
        // Reached on a non-200 response, a mismatch or any exception, and the activity receives
        // null for all three.
        return null;
    }

    @Override
    public void onPostExecute(final RecordLocator recordLocator){
        // Runs on the UI thread and restores the UI before reporting the result, so the button is
        // usable again whatever the outcome.
        this.outAnimation = new AlphaAnimation(1f, 0f);
        this.outAnimation.setDuration(200);
        this.activity.binding.progressBarHolder.setAnimation(this.outAnimation);
        this.activity.binding.progressBarHolder.setVisibility(View.GONE);
        this.activity.binding.loginButton.setEnabled(true);

        this.activity.onLogInResult(recordLocator);
    }
}
