/*
 * Dagger factory that returns the module's OkHttp cache, either through get() or through the
 * static helper.
 */
package de.cyverix.app;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import okhttp3.Cache;

public final class ApplicationModule_ProvideHttpCacheFactory implements Factory<Cache> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideHttpCacheFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Cache get() {
    // Returns the one Cache created in the module constructor, the same one the API client uses.
    return provideHttpCache(module);
  }

  public static ApplicationModule_ProvideHttpCacheFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideHttpCacheFactory(module);
  }

  public static Cache provideHttpCache(ApplicationModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpCache());
  }
}
