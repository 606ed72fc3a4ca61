/*
 * Fills the apiClient field of a NewsRssFeedAsyncTask from a Provider held since construction.
 * create() only wraps the constructor. injectMembers asks the provider for a value on every call
 * and hands it to the static injectApiClient, which can also be called directly to put a chosen
 * client into a task.
 */
package de.cyverix.app.news.task.api;

import dagger.MembersInjector;
import de.cyverix.app.common.ApiClient;
import javax.inject.Provider;

/** Written by hand in dagger-compiler's generated form: sets the @Inject fields of NewsRssFeedAsyncTask. */
public final class NewsRssFeedAsyncTask_MembersInjector implements MembersInjector<NewsRssFeedAsyncTask> {
  private final Provider<ApiClient> apiClientProvider;

  public NewsRssFeedAsyncTask_MembersInjector(Provider<ApiClient> apiClientProvider) {
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<NewsRssFeedAsyncTask> create(Provider<ApiClient> apiClientProvider) {
    return new NewsRssFeedAsyncTask_MembersInjector(apiClientProvider);
  }

  @Override
  public void injectMembers(NewsRssFeedAsyncTask instance) {
    injectApiClient(instance, apiClientProvider.get());
  }

  public static void injectApiClient(NewsRssFeedAsyncTask instance, ApiClient apiClient) {
    instance.apiClient = apiClient;
  }
}
