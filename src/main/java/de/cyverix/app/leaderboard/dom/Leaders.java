/*
 * Gson target for one leaderboard page; leaders stays null when the response lacks it, which
 * LeaderboardFragment checks before listing.
 */
package de.cyverix.app.leaderboard.dom;

import com.google.gson.annotations.Expose;

import java.util.List;

/** One page of the leaderboard. */
public class Leaders {
    @Expose public List<Leader> leaders;

    public static class Leader {
        @Expose public int rank;
        @Expose public String idParticipant;
        @Expose public String displayName;
        @Expose public String time;
    }
}
