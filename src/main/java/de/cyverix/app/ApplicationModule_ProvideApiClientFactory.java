/*
 * Dagger factory that gets ApiClient from ApplicationModule.provideApiClient, either through get()
 * or through the static helper.
 */
package de.cyverix.app;

import dagger.internal.Preconditions;

import de.cyverix.app.common.ApiClient;

import dagger.internal.Factory;

public final class ApplicationModule_ProvideApiClientFactory implements Factory<ApiClient> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApiClientFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ApiClient get() {
    // Nothing is cached here, so each get() builds a new OkHttp client and Retrofit proxy.
    return provideApiClient(module);
  }

  public static ApplicationModule_ProvideApiClientFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideApiClientFactory(module);
  }

  public static ApiClient provideApiClient(ApplicationModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideApiClient());
  }
}
