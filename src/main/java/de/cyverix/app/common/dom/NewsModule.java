package de.cyverix.app.common.dom;

import com.google.gson.annotations.Expose;

import java.util.List;

/** A module of type "news": its RSS feeds, one per category. */
public class NewsModule extends Module {
    @Expose private List<NewsCategory> newsCategories;
    @Expose public String catNavBarStyle;
    @Expose public Boolean pushEnabled;

    public List<NewsCategory> getNewsCategories() {
        return newsCategories;
    }
}
