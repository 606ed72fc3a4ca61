package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

/** One event (race) of the meeting. */
public class Event extends ScreenStyle {
    @Expose public Boolean iapEnabled;
}
