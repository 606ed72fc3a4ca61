package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import java.util.List;

/** Tracks that the map shows or hides together. */
public class TrackGroup {
    @Expose public String title;
    @Expose public List<String> tracks;
    @Expose public Options options = new Options();

    public static class Options {
        @Expose public boolean defaultActive;
    }
}
