package de.cyverix.app;

import android.app.Application;

import analytics.Tracker;
import de.cyverix.app.common.AppUtils;
import de.cyverix.app.map.BillingDataSource;
import de.cyverix.app.push.AWSUtils;

/**
 * The app's Application: builds the module and its component once per process (Picasso's
 * singleton may be set only once) and holds the app-wide settings.
 */
public class MikaApplication extends Application {

    private static ApplicationComponent component;
    private Tracker tracker;
    private BillingDataSource billingDataSource;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.baseUrl = getBaseURL();
        if (component == null) {
            component = DaggerApplicationComponent.builder().applicationModule(new ApplicationModule(this)).build();
        }
        AWSUtils.INSTANCE.init(this);
    }

    public ApplicationComponent getComponent() {
        return component;
    }

    public String getApiKey() {
        return getString(R.string.api_key);
    }

    /** The backend's base URL: the system property mika.baseUrl, else the string resource. */
    public String getBaseURL() {
        return System.getProperty("mika.baseUrl", getString(R.string.base_url));
    }

    public boolean getUseGA() {
        return getResources().getBoolean(R.bool.use_ga);
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    public BillingDataSource getBillingDataSource() {
        return billingDataSource;
    }

    public void initBillingClient() {
        if (billingDataSource == null) {
            billingDataSource = new BillingDataSource(this);
        }
    }
}
