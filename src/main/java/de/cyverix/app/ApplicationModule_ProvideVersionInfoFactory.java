/*
 * Dagger factory that gets VersionInfo from ApplicationModule.provideVersionInfo, either through
 * get() or through the static helper.
 */
package de.cyverix.app;

import dagger.internal.Preconditions;

import de.cyverix.app.common.VersionInfo;

import dagger.internal.Factory;

public final class ApplicationModule_ProvideVersionInfoFactory implements Factory<VersionInfo> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideVersionInfoFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public VersionInfo get() {
    // Each get() returns a new VersionInfo object wrapping the same version string.
    return provideVersionInfo(module);
  }

  public static ApplicationModule_ProvideVersionInfoFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideVersionInfoFactory(module);
  }

  public static VersionInfo provideVersionInfo(ApplicationModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideVersionInfo());
  }
}
