/*
 * Gson-parsed split point; its key selects the leaderboard's split.
 */
package de.cyverix.app.leaderboard.dom;

import com.google.gson.annotations.Expose;

public class EventSplitConfig {
    @Expose public String key;
    @Expose public String name;
}
