// Stand-in for Google Analytics' Tracker (play-services-analytics is not served): logs each hit.
package analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
