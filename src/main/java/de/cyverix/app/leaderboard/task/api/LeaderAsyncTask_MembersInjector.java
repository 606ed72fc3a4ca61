/*
 * Injects LeaderAsyncTask's apiClient and gson. injectMembers pulls one value from each stored
 * provider per call and hands it to the matching static setter; the setters assign the task's
 * fields directly, so those fields must be visible in this package. Both setters also work on
 * their own with a value obtained elsewhere.
 */
package de.cyverix.app.leaderboard.task.api;

import com.google.gson.Gson;
import dagger.MembersInjector;
import de.cyverix.app.common.ApiClient;
import javax.inject.Provider;

/** Written by hand in dagger-compiler's generated form: sets the @Inject fields of LeaderAsyncTask. */
public final class LeaderAsyncTask_MembersInjector implements MembersInjector<LeaderAsyncTask> {
  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Gson> gsonProvider;

  public LeaderAsyncTask_MembersInjector(Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<LeaderAsyncTask> create(Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    return new LeaderAsyncTask_MembersInjector(apiClientProvider, gsonProvider);
  }

  @Override
  public void injectMembers(LeaderAsyncTask instance) {
    // A new provider lookup per injected task; nothing is cached here.
    injectApiClient(instance, apiClientProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectApiClient(LeaderAsyncTask instance, ApiClient apiClient) {
    instance.apiClient = apiClient;
  }

  public static void injectGson(LeaderAsyncTask instance, Gson gson) {
    instance.gson = gson;
  }
}
