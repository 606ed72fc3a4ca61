package de.cyverix.app.common;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import de.cyverix.app.MikaApplication;

/** Base of the app's activities. */
public abstract class BaseActivity extends AppCompatActivity {

    public String getTag() {
        return getClass().getSimpleName();
    }

    /** The screen's name as the logs show it. */
    public abstract String getScreenName();

    public MikaApplication getMikaApplication() {
        return (MikaApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(getTag(), "Screen: " + getScreenName());
    }
}
