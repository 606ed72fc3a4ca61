package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

/** The app-wide configuration (assets/global.json): the about screen, IAP and the texts. */
public class GlobalConfig {
    @Expose private NewsModule screenAbout;
    @Expose public Boolean iapEnabled;
    @Expose public List<IAPContent> iapContent;
    @Expose public Map<String, String> i18n;

    public NewsModule getScreenAbout() {
        return screenAbout;
    }
}
