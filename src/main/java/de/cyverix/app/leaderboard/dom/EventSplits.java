package de.cyverix.app.leaderboard.dom;

import com.google.gson.annotations.Expose;

import java.util.List;

/** The split points of an event for one sex and age group. */
public class EventSplits {
    @Expose private List<EventSplitConfig> splitConfigs;

    public List<EventSplitConfig> getSplitConfigs() {
        return splitConfigs;
    }
}
