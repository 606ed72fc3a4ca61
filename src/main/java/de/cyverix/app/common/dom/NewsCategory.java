/*
 * Gson-read news category; toString returns the url, so printing a category prints its feed
 * address.
 */
package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

public class NewsCategory {
    @Expose public String title;
    @Expose private String url;
    @Expose public Boolean showHeader;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
