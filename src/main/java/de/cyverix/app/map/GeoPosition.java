package de.cyverix.app.map;

import com.google.gson.annotations.Expose;

/** One recorded GPS file of a participant as an encoded polyline, newest point first. */
public class GeoPosition {
    @Expose public String idParticipant;
    @Expose public long fileStartTime;
    @Expose public String encodedPolyline;
}
