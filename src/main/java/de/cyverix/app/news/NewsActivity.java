/*
 * Shows NewsFragment for a module and starts a feed task for it; the task reports back through
 * addNewsItems. The module name is stored so each batch resolves the same categories. Items are
 * grouped by category index and written to the view model's per-category feeds.
 */
package de.cyverix.app.news;

import android.os.Bundle;
import android.util.Pair;

import de.cyverix.app.MainActivity;
import de.cyverix.app.common.dom.NewsCategory;
import de.cyverix.app.common.dom.NewsModule;
import de.cyverix.app.news.dom.NewsItem;
import de.cyverix.app.news.task.api.NewsRssFeedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The host for news modules: shows NewsFragment and loads the module's feeds into its view model. */
public class NewsActivity extends MainActivity {
    /**
     * Set by showNews and read by every later addNewsItems call.
     */
    private String moduleName;

    @Override
    public String getScreenName() {
        return "News";
    }

    @Override
    public void showNews(String moduleName) {
        this.moduleName = moduleName;
        Bundle arguments = new Bundle();
        arguments.putString(NewsFragment.INPUT_KEY_MODULE_NAME, moduleName);
        showFragment(new NewsFragment(), arguments);
        // The task gets the module resolved from the name just stored.
        new NewsRssFeedAsyncTask(this, getNewsModule()).execute();
    }

    private NewsModule getNewsModule() {
        // "_about" maps to the global about screen; any other name must resolve to a NewsModule in
        // the meeting config, or the cast fails.
        return "_about".equals(moduleName) ? getGlobalConfig().getScreenAbout() : (NewsModule) getMeetingConfig().getModuleByName(moduleName);
    }

    /** Hands each category's items to its feed; the first batch of a load empties all feeds first. */
    public void addNewsItems(Boolean isFirst, List<Pair<NewsItem, NewsCategory>> newsItems) {
        List<NewsCategory> categories = getNewsModule().getNewsCategories();
        if (isFirst) {
            for (int index = 0; index < categories.size(); index++) {
                viewModel.getRssFeedByCategory(moduleName, index).setValue(Collections.emptyList());
            }
        }
        Map<Integer, List<NewsItem>> itemsByCategory = new LinkedHashMap<>();
        for (Pair<NewsItem, NewsCategory> item : newsItems) {
            // An item whose category is not in the list lands under index -1; insertion order
            // keeps categories in their first-seen order.
            itemsByCategory.computeIfAbsent(categories.indexOf(item.second), index -> new ArrayList<>()).add(item.first);
        }
        for (Map.Entry<Integer, List<NewsItem>> entry : itemsByCategory.entrySet()) {
            // Replaces the feed with this batch's items: categories 0, 1, 0 give feed 0 [a, c] and
            // feed 1 [b], and a later batch for category 0 overwrites it.
            viewModel.getRssFeedByCategory(moduleName, entry.getKey()).setValue(entry.getValue());
        }
    }
}
