package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import java.util.List;

/** Style and content of the athlete detail screen. */
public class ScreenAthleteDetail extends ScreenStyle {
    public enum MapVisibilityState { PUBLIC, LOGGED_IN }

    @Expose public boolean enableAddFavorites;
    @Expose public MapVisibilityState mapVisibility;
    @Expose public List<InfoSectionItem> infoSection;

    /** One cell of the bottom sheet's info section: a value of the split data, or a link button. */
    public static class InfoSectionItem {
        @Expose public String type;
        @Expose public String key;
        @Expose public String title;
        @Expose public String visibilityIfEmpty;
    }
}
