/*
 * Gson-read screen style whose getters replace values the JSON left out with a caller's default,
 * null or false.
 */
package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import de.cyverix.app.common.AppUtils;

import java.util.List;
import java.util.Map;

/** Colours (hex "RRGGBB" or "RRGGBBAA") and asset names of a screen, a module or an event. */
public class ScreenStyle {
    @Expose public List<String> colors;
    @Expose public Map<String, String> assets;
    @Expose private Boolean lightStatusBar;

    public int getColor(int index, int defaultColor) {
        // A missing list, an index past its end or a null entry yields the default.
        if (colors == null || index >= colors.size() || colors.get(index) == null) {
            return defaultColor;
        }
        // Entries are stored without the leading '#', which is added here.
        return AppUtils.convertCSSToAndroidColor("#" + colors.get(index), defaultColor);
    }

    public String getAssetUrl(String name) {
        return assets != null ? assets.get(name) : null;
    }

    public boolean getLightStatusBar() {
        return lightStatusBar != null && lightStatusBar;
    }
}
