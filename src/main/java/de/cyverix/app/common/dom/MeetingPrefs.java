package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/** What the app keeps per meeting: news push subscriptions (or "" for a refusal), map toggles. */
public class MeetingPrefs {
    @Expose public Map<String, String> newsPushes = new HashMap<>();
    @Expose public Map<String, Object> mapPreferences = new HashMap<>();
}
