/*
 * Gson target for a response holding age groups under eventDefinition.ageGroups; either getter
 * returns null when its key is missing from the JSON.
 */
package de.cyverix.app.leaderboard.dom;

import com.google.gson.annotations.Expose;

import de.cyverix.app.common.dom.AgeGroup;

import java.util.List;

/** The age groups of one event, under its event definition. */
public class AgeGroups {
    @Expose private EventDefinition eventDefinition;

    public EventDefinition getEventDefinition() {
        return eventDefinition;
    }

    public static class EventDefinition {
        @Expose private List<AgeGroup> ageGroups;

        public List<AgeGroup> getAgeGroups() {
            return ageGroups;
        }
    }
}
