/*
 * Builds the app's shared objects for dependency injection. The constructor creates an on-disk
 * HTTP cache, reads the API key and base URL from the application, precomputes the User-Agent and
 * Authorization header values, and installs a process-wide Picasso instance. provideApiClient then
 * combines these into an OkHttp client and a Retrofit proxy. The client decodes JSON with the Gson
 * from provideGson.
 */
package de.cyverix.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import de.cyverix.app.common.ApiClient;
import de.cyverix.app.common.VersionInfo;
import de.cyverix.app.common.util.DateTimeTypeConverter;

import com.jakewharton.picasso.OkHttp3Downloader;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

import analytics.EventBuilder;
import analytics.Tracker;

public class ApplicationModule {

    /**
     * OkHttp times connect, read and write separately, so one call can take longer than 30 seconds
     * in total.
     */
    private static final long TIMEOUT_SECONDS = 30;
    private final String TAG = "ACME-CRUN-1896-ApplicationModule";
    private final MikaApplication application;
    private final Cache httpCache;
    private final String apiKey;
    private final String userAgent;
    private final String baseURL;
    private final String authorizationHeader;

    public ApplicationModule(MikaApplication application) {
        this.application = application;
        // 10 * 1024 * 1024 = 10,485,760 bytes in the app cache directory; every client built by
        // provideApiClient shares this one instance.
        httpCache = new Cache(application.getCacheDir(), 10 * 1024 * 1024); // 10MB
        apiKey = application.getApiKey();
        baseURL = application.getBaseURL();
        userAgent = getUserAgentHeader();
        // Must run after apiKey is assigned, because getAuthorizationHeader reads that field; with
        // the order swapped, String.format would write "null" in place of the key.
        authorizationHeader = getAuthorizationHeader();
        initPicasso();
    }

    /**
     * Encodes apiVersion=1;apiKey=<key>;<header>:<data> as Base64. NO_WRAP keeps line breaks out
     * of the header value, and Locale.US keeps the %d digits ASCII.
     */
    private String getAuthorizationHeader() {
        int apiVersion = 1;
        String loginTokenHeader = "";
        String loginTokenData = "";
        String authString = String.format(
                Locale.US,
                "apiVersion=%d;apiKey=%s;%s:%s",
                apiVersion,
                apiKey,
                loginTokenHeader,
                loginTokenData
        );
        return "Basic " + Base64.encodeToString(
                authString.getBytes(),
                Base64.NO_WRAP
        );
    }

    /**
     * Returns the installed package's versionName; if the lookup fails, it logs the error and
     * returns the initial value instead.
     */
    private String getUserAgentHeader() {
        PackageManager packageManager = application.getPackageManager();
        String userAgentString = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            userAgentString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        Log.v(TAG, String.format(Locale.US, "Using HTTP User-Agent: '%s'", userAgentString));
        return userAgentString;
    }

    /**
     * Picasso.setSingletonInstance throws IllegalStateException once a singleton exists, so a
     * second module in the same process fails here.
     */
    private void initPicasso() {
        OkHttp3Downloader downloader = new OkHttp3Downloader(application);
        Picasso picasso = new Picasso.Builder(application).downloader(downloader).build();
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(false);
        Picasso.setSingletonInstance(picasso);
    }

    public Application provideApplication() {
        return application;
    }

    /**
     * Each call builds a new interceptor, OkHttp client, Gson and Retrofit proxy; only httpCache
     * is shared.
     */
    public ApiClient provideApiClient() {
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // addHeader appends rather than replaces, so a header already on the original
                // request is sent twice.
                Request request = originalRequest.newBuilder()
                        .addHeader("User-Agent", userAgent)
                        .addHeader("Authorization", authorizationHeader)
                        .addHeader("Content-Type", "application/json")
                        .build();
                String url = request.url().toString();
                Log.d(TAG, String.format("ApplicationModule: API Call [%s]: %s", request.method(), url));
                // When enabled, every API call also sends an analytics event whose label is the
                // full request URL.
                if (application.getUseGA()) {
                    Tracker tracker = application.getDefaultTracker();
                    tracker.send(new EventBuilder()
                            .set("&ec", "Action")
                            .set("&ea", "API Call")
                            .set("&el", url)
                            .build());
                }
                return chain.proceed(request);
            }
        };

        final OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        okhttpBuilder.addInterceptor(interceptor);
        // read, write and connect timeouts share the same duration in seconds
        okhttpBuilder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okhttpBuilder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okhttpBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        okhttpBuilder.cache(httpCache);

        OkHttpClient httpClient = okhttpBuilder.build();

        // Retrofit rejects a base URL whose path does not end in '/', and ApiClient's endpoint
        // paths resolve against it.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create(provideGson()))
                .callFactory(httpClient);

        return retrofitBuilder
                .build()
                .create(ApiClient.class);
    }

    public Gson provideGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .registerTypeAdapter(
                        DateTime.class, new DateTimeTypeConverter()
                )
                .excludeFieldsWithoutExposeAnnotation()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    public Cache provideHttpCache() {
        return httpCache;
    }

    /**
     * getFullVersion returns the same versionName string that is sent as the User-Agent.
     */
    public VersionInfo provideVersionInfo() {
        return new VersionInfo() {
            @Override
            public String getFullVersion() {
                return userAgent;
            }
        };
    }

    public SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

}
