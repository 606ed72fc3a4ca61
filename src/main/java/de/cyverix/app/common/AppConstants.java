/*
 * Keeps keys and values shared by activities, fragments and push code; the private constructor
 * prevents instances.
 */
package de.cyverix.app.common;

import java.util.Locale;

public final class AppConstants {
    /** The language the backend answers in: the device's. */
    public static final String PARAM_USER_LANG = Locale.getDefault().getLanguage();
    public static final String INTENT_KEY_VIDEO_STREAM_URL = "videoStreamUrl";
    public static final String INTENT_KEY_MODULE_NAME = "moduleName";
    public static final String AWS_TOPIC_PREFIX = "cityrun-";

    public enum AppEnvironmentEnum { TEST, STAGE, PROD }

    private AppConstants() {
    }
}
