/*
 * Sets the gson and apiClient fields of a LoginAsyncTask from two Providers kept since
 * construction. On every call, injectMembers asks both providers, Gson first, and passes each
 * value to its own static setter. Those setters can also be called directly to put a chosen Gson
 * or client into a task. create() only wraps the constructor.
 */
package de.cyverix.app.tracking.task.api;

import com.google.gson.Gson;
import dagger.MembersInjector;
import de.cyverix.app.common.ApiClient;
import javax.inject.Provider;

/** Written by hand in dagger-compiler's generated form: sets the @Inject fields of LoginAsyncTask. */
public final class LoginAsyncTask_MembersInjector implements MembersInjector<LoginAsyncTask> {
  private final Provider<Gson> gsonProvider;

  private final Provider<ApiClient> apiClientProvider;

  public LoginAsyncTask_MembersInjector(Provider<Gson> gsonProvider, Provider<ApiClient> apiClientProvider) {
    this.gsonProvider = gsonProvider;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<LoginAsyncTask> create(Provider<Gson> gsonProvider, Provider<ApiClient> apiClientProvider) {
    return new LoginAsyncTask_MembersInjector(gsonProvider, apiClientProvider);
  }

  @Override
  public void injectMembers(LoginAsyncTask instance) {
    injectGson(instance, gsonProvider.get());
    injectApiClient(instance, apiClientProvider.get());
  }

  public static void injectGson(LoginAsyncTask instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectApiClient(LoginAsyncTask instance, ApiClient apiClient) {
    instance.apiClient = apiClient;
  }
}
