package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import de.cyverix.app.common.AppUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** A participant's split results as the backend sends them. */
public class SplitResultData {
    /** Pace assumed before the first split: 6 minutes per km. */
    private static final double DEFAULT_SECONDS_PER_KM = 360;

    @Expose public String idParticipant;
    @Expose public String displayName;
    @Expose public String displayNameShort;
    @Expose public String eventKey;
    @Expose public String idTrack;
    @Expose public String raceTime;
    @Expose public String bib;
    @Expose public String team;
    @Expose public String certificateUrl;
    /** Start in epoch milliseconds; null before the start. */
    @Expose public Long startTime;
    @Expose public List<SplitResult.Split> splits;

    public SplitResult toSplitResult() {
        return new SplitResult(splits);
    }

    /**
     * The kilometre the participant has likely reached now: the time since the start at the pace
     * of the last split passed (one with a time), capped at the track's length; the whole track
     * once its last split is passed.
     */
    public double calculateCurrentEstimatedKm() {
        double trackLength = AppUtils.calculateTrackLengthKM(toSplitResult());
        if (startTime == null) {
            return 0;
        }
        double secondsPerKm = DEFAULT_SECONDS_PER_KM;
        SplitResult.Split last = null;
        for (SplitResult.Split split : splits != null ? splits : Collections.<SplitResult.Split>emptyList()) {
            last = split.time != null ? split : last;
        }
        if (last != null && last.distanceKm >= trackLength) {
            return trackLength;
        }
        if (last != null && last.distanceKm > 0) {
            secondsPerKm = last.seconds / last.distanceKm;
        }
        double km = (System.currentTimeMillis() - startTime) / 1000.0 / secondsPerKm;
        return Math.max(0, Math.min(trackLength, km));
    }

    /** The text of the field named key, or null when there is no such field or no value. */
    public String extractStringByReflection(String key) {
        try {
            Field field = SplitResultData.class.getField(key);
            Object value = field.get(this);
            return value != null ? value.toString() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
