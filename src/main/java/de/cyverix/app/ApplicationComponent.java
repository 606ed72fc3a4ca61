/*
 * Declares the object graph's entry points: two getters for code that is built outside injection,
 * such as MeetingViewModel, and one inject overload per task class that fills that task's
 * ApiClient and Gson fields.
 */
package de.cyverix.app;

import com.google.gson.Gson;

import de.cyverix.app.common.ApiClient;
import de.cyverix.app.leaderboard.task.api.AgeGroupAsyncTask;
import de.cyverix.app.leaderboard.task.api.EventSplitsAsyncTask;
import de.cyverix.app.leaderboard.task.api.LeaderAsyncTask;
import de.cyverix.app.news.task.api.NewsRssFeedAsyncTask;
import de.cyverix.app.tracking.task.api.LoginAsyncTask;

/** The app's component: injects the tasks' ApiClient and Gson from ApplicationModule. */
public interface ApplicationComponent {
    ApiClient getApiClient();

    Gson getGson();

    /**
     * Java picks the overload from the argument's compile-time type, so a task must be passed as
     * its own class; no overload takes a common supertype.
     */
    void inject(AgeGroupAsyncTask task);

    void inject(EventSplitsAsyncTask task);

    void inject(LeaderAsyncTask task);

    void inject(NewsRssFeedAsyncTask task);

    void inject(LoginAsyncTask task);
}
