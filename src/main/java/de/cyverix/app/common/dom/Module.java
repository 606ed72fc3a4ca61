package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

/** One module of the meeting configuration: a screen of the app, chosen by its type. */
public class Module extends ScreenStyle {
    @Expose public String name;
    @Expose public String type;
    @Expose private String captionTile;
    @Expose public String url;

    public String getCaptionTile() {
        return captionTile;
    }
}
