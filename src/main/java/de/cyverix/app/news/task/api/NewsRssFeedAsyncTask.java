/*
 * Downloads each RSS feed listed in a news module on a background thread and turns each feed into
 * a list of news entries for the activity. `doInBackground` walks the module's categories in order
 * and fetches each URL synchronously through the injected client. Only HTTP 200 responses with a
 * body are parsed by `extractNewsItems`. Each parsed list is published as a progress update, which
 * `onProgressUpdate` forwards to the activity on the UI thread. A failing feed is logged and
 * skipped, so the remaining feeds still load.
 */
package de.cyverix.app.news.task.api;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.Pair;

import com.amazonaws.util.StringUtils;

import de.cyverix.app.MikaApplication;
import de.cyverix.app.common.ApiClient;
import de.cyverix.app.common.dom.NewsCategory;
import de.cyverix.app.common.dom.NewsModule;
import de.cyverix.app.news.NewsActivity;
import de.cyverix.app.news.dom.NewsItem;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The progress type pairs a first-batch flag with one feed's entries, and the result is `Void`
 * because all data leaves through progress updates.
 */
public class NewsRssFeedAsyncTask extends AsyncTask<Void, Pair<Boolean, List<Pair<NewsItem, NewsCategory>>>, Void> {

    private final String TAG = "ACME-WRAT-1896-NewsRssFeedAsyncTask";

    /**
     * Filled by the injection in the constructor, so it is set before `execute` can run
     * `doInBackground`.
     */
    @Inject
    ApiClient apiClient;

    private final NewsActivity newsActivity;
    private final NewsModule newsModule;

    /**
     * Injection happens here, which requires the activity's application to be a `MikaApplication`,
     * otherwise the cast throws.
     */
    public NewsRssFeedAsyncTask(NewsActivity newsActivity, NewsModule newsModule) {
        super();
        this.newsActivity = newsActivity;
        this.newsModule = newsModule;
        ((MikaApplication) newsActivity.getApplication()).getComponent().inject(this);
    }

    /**
     * Parses only the first `rss/channel` and returns one header entry followed by one entry per
     * `item`, each paired with the given category; a feed with two items yields three pairs. With
     * no channel it returns an empty list, and on any parse error an immutable empty list.
     */
    private List<Pair<NewsItem, NewsCategory>> extractNewsItems(final String rssFeedAsString, NewsCategory newsModuleCategory) {

        try {
            List<Pair<NewsItem, NewsCategory>> newsItems = new ArrayList<>();

            XPath xpath = XPathFactory.newInstance().newXPath();

            // Evaluating against an `InputSource` parses the whole string here, so malformed XML
            // throws and lands in the catch below.
            NodeList rssNodeList = (NodeList) xpath.evaluate("rss/channel", new InputSource(new StringReader(rssFeedAsString)), XPathConstants.NODESET);

            if (rssNodeList.getLength() > 0) {

                Element channel = (Element) rssNodeList.item(0);
                String channelTitle = xpath.evaluate("title", channel);

                // The header entry is built with the flag `true` and the channel title only, and
                // leads the list ahead of the items.
                NewsItem newsCategory = new NewsItem(true, channelTitle);
                newsItems.add(new Pair<>(newsCategory, newsModuleCategory));


                NodeList itemNodeList = (NodeList) xpath.evaluate("item", channel, XPathConstants.NODESET);

                for (int i = 0; i < itemNodeList.getLength(); i++) {

                    Element itemElement = (Element) itemNodeList.item(i);

                    NewsItem newsItem = new NewsItem();
                    newsItem.setCategoryTitle(channelTitle);
                    // XPath string evaluation yields an empty string, not null, when an element is
                    // missing, so absent fields are stored as "".
                    newsItem.setTitle(xpath.evaluate("title", itemElement));
                    // Prefers content:encoded, matched by name() so no namespace context is needed
                    // for the prefix, and falls back to description when the result is blank.
                    String description = xpath.evaluate("*[name()='content:encoded']", itemElement);
                    if (StringUtils.isBlank(description)) {
                        description = xpath.evaluate("description", itemElement);
                    }
                    newsItem.setDescription(description);
                    newsItem.setShortDescription(this.toShortDescription(description));
                    newsItem.setFullDescription(this.toFullDescription(description));
                    newsItem.setLink(xpath.evaluate("link", itemElement));
                    newsItem.setImageUrl(xpath.evaluate("image", itemElement));
                    // XPath names are case-sensitive, so lowercase `pubdate` is tried first and
                    // the standard `pubDate` is read only when that is blank.
                    newsItem.setPubdate(xpath.evaluate("pubdate", itemElement));
                    newsItem.setGuId(xpath.evaluate("guid", itemElement));
                    if(StringUtils.isBlank(newsItem.getPubdate())) {
                        newsItem.setPubdate(xpath.evaluate("pubDate", itemElement));
                    }
                    newsItems.add(new Pair<>(newsItem, newsModuleCategory));

                }
            }

            return newsItems;

        } catch (Exception e) {
            // The whole feed text goes into the log message.
            Log.e(TAG, String.format("Could not extract NewsItems from xml: %s; ExceptionMsg: %s", rssFeedAsString, e), e);
            return Collections.emptyList();
        }

    }

    /**
     * Strips every CR and LF without inserting a space and trims, so "a\nb " becomes "ab"; null
     * stays null.
     */
    private String toFullDescription(String html) {
        return html != null ? html.replace("\n", "").replace("\r", "").trim() : null;
    }

    private String toShortDescription(String html) {

        String descriptionFull = this.toFullDescription(html);

        String descriptionShort = null;
        if (descriptionFull != null) {

            // Converting through `Html.fromHtml` drops the markup and keeps only the visible text.
            descriptionShort = Html.fromHtml(descriptionFull).toString();

            // Keeps at most the first 256 characters and trims after cutting, so a 300-character
            // text becomes 256 characters or fewer.
            descriptionShort = descriptionShort.substring(0, Math.min(256, descriptionShort.length())).trim();
        }

        return descriptionShort;
    }

    @Override
    public Void doInBackground(Void... voids) {

        Log.d(TAG, String.format("Load NewsModule with CaptionTile: %s", this.newsModule.getCaptionTile()));

        List<NewsCategory> newsCategories = this.newsModule.getNewsCategories();

        Log.d(TAG, "LIST: " + newsCategories.toString());
        // Cleared only after a successful publish, so if the first feed fails, the next feed that
        // succeeds is still flagged as first.
        boolean isFirst = true;
        for(NewsCategory newsCategory : newsCategories) {

            Log.d(TAG, String.format("Load RSS: %s", newsCategory));
            // Null categories are logged and skipped.
            if (newsCategory != null) {
                try {
                    // `execute` blocks until the response arrives, which is acceptable only
                    // because this runs off the UI thread.
                    Response<ResponseBody> response = apiClient.getResponse(newsCategory.getUrl()).execute();
                    // Check if HTTP response status indicates success
                    if (response != null && response.body() != null && response.code() == HttpURLConnection.HTTP_OK) {
                        // Reads the entire body into one string before parsing.
                        List<Pair<NewsItem, NewsCategory>> newsItems = this.extractNewsItems(response.body().string(), newsCategory);
                        this.publishProgress(new Pair<>(isFirst, newsItems));
                        isFirst = false;
                    } else {
                        Log.w(TAG, String.format("Could not process Response '%s' from RSS Feed URL: %s", response != null ? "Response Code: " + response.code() : "null", newsCategory));
                    }
                } catch (Exception e) {
                    Log.e(TAG, String.format("Could not process RSS Feed URL: %s; ExceptionMsg: %s", newsCategory, e), e);
                }

            }
        }

        return null;
    }

    @Override
    public void onProgressUpdate(Pair<Boolean, List<Pair<NewsItem, NewsCategory>>>... values) {
        // Each `publishProgress` call passes exactly one pair, so only the first value is read.
        Pair<Boolean, List<Pair<NewsItem, NewsCategory>>> booleanListPair = values[0];
        this.newsActivity.addNewsItems(booleanListPair.first, booleanListPair.second);
    }
}
