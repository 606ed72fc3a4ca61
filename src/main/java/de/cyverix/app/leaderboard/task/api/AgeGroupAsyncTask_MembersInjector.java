/*
 * Fills AgeGroupAsyncTask's apiClient and gson fields from two providers. injectMembers asks each
 * provider for a fresh value on every call, the client first and then Gson, and passes them to the
 * static setters, which callers can also use directly with values they already hold. Because the
 * setters assign the fields directly from this package, those fields cannot be private in
 * AgeGroupAsyncTask.
 */
package de.cyverix.app.leaderboard.task.api;

import com.google.gson.Gson;
import dagger.MembersInjector;
import de.cyverix.app.common.ApiClient;
import javax.inject.Provider;

/** Written by hand in dagger-compiler's generated form: sets the @Inject fields of AgeGroupAsyncTask. */
public final class AgeGroupAsyncTask_MembersInjector implements MembersInjector<AgeGroupAsyncTask> {
  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Gson> gsonProvider;

  public AgeGroupAsyncTask_MembersInjector(Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Equivalent to the constructor; each call returns a new injector.
   */
  public static MembersInjector<AgeGroupAsyncTask> create(Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    return new AgeGroupAsyncTask_MembersInjector(apiClientProvider, gsonProvider);
  }

  @Override
  public void injectMembers(AgeGroupAsyncTask instance) {
    injectApiClient(instance, apiClientProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectApiClient(AgeGroupAsyncTask instance, ApiClient apiClient) {
    instance.apiClient = apiClient;
  }

  public static void injectGson(AgeGroupAsyncTask instance, Gson gson) {
    instance.gson = gson;
  }
}
