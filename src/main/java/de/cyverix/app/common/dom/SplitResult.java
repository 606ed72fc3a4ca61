package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import java.util.List;

/** A participant's split times in the order of the track. */
public class SplitResult {
    public final List<Split> splits;

    public SplitResult(List<Split> splits) {
        this.splits = splits;
    }

    public static class Split {
        @Expose public String name;
        @Expose public double distanceKm;
        /** Race time at the split, e.g. "00:25:00", and seconds since the start; no time before it is passed. */
        @Expose public String time;
        @Expose public long seconds;
        @Expose public String diff;
    }
}
