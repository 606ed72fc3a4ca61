/*
 * Sets EventSplitsAsyncTask's apiClient and gson fields. The two providers are kept for the
 * injector's lifetime and queried again on each injectMembers call, so every injected task gets
 * whatever value the provider yields at that moment. The static setters skip the providers and
 * write a given value, which needs the task's fields to be reachable from this package, so not
 * private.
 */
package de.cyverix.app.leaderboard.task.api;

import com.google.gson.Gson;
import dagger.MembersInjector;
import de.cyverix.app.common.ApiClient;
import javax.inject.Provider;

/** Written by hand in dagger-compiler's generated form: sets the @Inject fields of EventSplitsAsyncTask. */
public final class EventSplitsAsyncTask_MembersInjector implements MembersInjector<EventSplitsAsyncTask> {
  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Gson> gsonProvider;

  public EventSplitsAsyncTask_MembersInjector(Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<EventSplitsAsyncTask> create(Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    return new EventSplitsAsyncTask_MembersInjector(apiClientProvider, gsonProvider);
  }

  @Override
  public void injectMembers(EventSplitsAsyncTask instance) {
    // Client before Gson; each setter only assigns, so the order has no other effect.
    injectApiClient(instance, apiClientProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectApiClient(EventSplitsAsyncTask instance, ApiClient apiClient) {
    instance.apiClient = apiClient;
  }

  public static void injectGson(EventSplitsAsyncTask instance, Gson gson) {
    instance.gson = gson;
  }
}
