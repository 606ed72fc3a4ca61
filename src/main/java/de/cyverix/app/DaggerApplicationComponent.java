/*
 * Implements the component by passing every request through to the module's static provider calls
 * and each task's members injector. Nothing is kept between calls, so every getter and every
 * inject call asks the module again, and whether values are shared is decided by
 * ApplicationModule. Instances exist only through the nested Builder, which requires a non-null
 * module before build.
 */
package de.cyverix.app;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import de.cyverix.app.common.ApiClient;

import de.cyverix.app.leaderboard.task.api.AgeGroupAsyncTask;
import de.cyverix.app.leaderboard.task.api.AgeGroupAsyncTask_MembersInjector;
import de.cyverix.app.leaderboard.task.api.EventSplitsAsyncTask;
import de.cyverix.app.leaderboard.task.api.EventSplitsAsyncTask_MembersInjector;
import de.cyverix.app.leaderboard.task.api.LeaderAsyncTask;
import de.cyverix.app.leaderboard.task.api.LeaderAsyncTask_MembersInjector;
import de.cyverix.app.news.task.api.NewsRssFeedAsyncTask;
import de.cyverix.app.news.task.api.NewsRssFeedAsyncTask_MembersInjector;
import de.cyverix.app.tracking.task.api.LoginAsyncTask;
import de.cyverix.app.tracking.task.api.LoginAsyncTask_MembersInjector;

/**
 * Written by hand in the form dagger-compiler generates (the module's factories are committed
 * generated code, so the compiler can't run). Each injection asks the factories anew.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * The only module that every provider call reads from; it is set once in the constructor and
   * never replaced.
   */
  private final ApplicationModule applicationModule;

  /**
   * Private, so the Builder is the only way to get an instance and the module check always runs
   * first.
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ApiClient getApiClient() {
    return ApplicationModule_ProvideApiClientFactory.provideApiClient(applicationModule);
  }

  @Override
  public Gson getGson() {
    return ApplicationModule_ProvideGsonFactory.provideGson(applicationModule);
  }

  @Override
  public void inject(AgeGroupAsyncTask task) {
    // Both fields are set before inject returns, each from its own provider call.
    AgeGroupAsyncTask_MembersInjector.injectApiClient(task, ApplicationModule_ProvideApiClientFactory.provideApiClient(applicationModule));
    AgeGroupAsyncTask_MembersInjector.injectGson(task, ApplicationModule_ProvideGsonFactory.provideGson(applicationModule));
  }

  @Override
  public void inject(EventSplitsAsyncTask task) {
    EventSplitsAsyncTask_MembersInjector.injectApiClient(task, ApplicationModule_ProvideApiClientFactory.provideApiClient(applicationModule));
    EventSplitsAsyncTask_MembersInjector.injectGson(task, ApplicationModule_ProvideGsonFactory.provideGson(applicationModule));
  }

  @Override
  public void inject(LeaderAsyncTask task) {
    LeaderAsyncTask_MembersInjector.injectApiClient(task, ApplicationModule_ProvideApiClientFactory.provideApiClient(applicationModule));
    LeaderAsyncTask_MembersInjector.injectGson(task, ApplicationModule_ProvideGsonFactory.provideGson(applicationModule));
  }

  @Override
  public void inject(NewsRssFeedAsyncTask task) {
    // The news task receives only the ApiClient; no Gson is injected into it.
    NewsRssFeedAsyncTask_MembersInjector.injectApiClient(task, ApplicationModule_ProvideApiClientFactory.provideApiClient(applicationModule));
  }

  @Override
  public void inject(LoginAsyncTask task) {
    LoginAsyncTask_MembersInjector.injectGson(task, ApplicationModule_ProvideGsonFactory.provideGson(applicationModule));
    LoginAsyncTask_MembersInjector.injectApiClient(task, ApplicationModule_ProvideApiClientFactory.provideApiClient(applicationModule));
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null module fails here, at the setter, rather than later at build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponent build() {
      // Fails when applicationModule(...) was never called, so a component never exists without a
      // module.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new DaggerApplicationComponent(applicationModule);
    }
  }
}
