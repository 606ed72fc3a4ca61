package de.cyverix.app.common.dom;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The meeting's configuration (assets/meeting.json): its modules and global settings. */
public class MeetingConfig {
    @Expose public String meetingId;
    @Expose public String startModule;
    @Expose public Global global;
    public final List<Module> modules = new ArrayList<>();

    /** Reads the configuration; each module is read as the class its type names. */
    public static MeetingConfig fromJson(Gson gson, String json) {
        MeetingConfig config = gson.fromJson(json, MeetingConfig.class);
        for (JsonElement module : new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("modules")) {
            boolean news = "news".equals(module.getAsJsonObject().get("type").getAsString());
            config.modules.add(gson.fromJson(module, news ? NewsModule.class : Module.class));
        }
        return config;
    }

    public Module getModuleByName(String name) {
        for (Module module : modules) {
            if (module.name.equals(name)) {
                return module;
            }
        }
        return null;
    }

    /** The name of the first module of the type, or "" when there is none. */
    public String getFirstModuleNameByType(String type) {
        for (Module module : modules) {
            if (module.type.equals(type)) {
                return module.name;
            }
        }
        return "";
    }

    public static class Global {
        @Expose public ScreenAthleteDetail screenAthleteDetail;
        @Expose public Map<String, Event> events;
        @Expose public Map<String, TrackGroup> trackGroups;
        /** Track id to the track's encoded polyline. */
        @Expose public Map<String, String> tracks;
        @Expose public Integer buttonCornerRadius;

        public Event getEventOrDefault(String eventKey) {
            Event event = events.get(eventKey);
            return event != null ? event : events.get("_default");
        }
    }
}
