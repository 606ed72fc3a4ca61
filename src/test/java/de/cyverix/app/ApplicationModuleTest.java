/*
 * Checks the application's object graph: the headers on an API request, the Gson it provides, and
 * that the Gson factory rejects a null from its module.
 */
package de.cyverix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.annotations.Expose;

import okhttp3.mockwebserver.RecordedRequest;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModuleTest {

    static class Sample {
        @Expose String firstName;
        @Expose DateTime startTime;
        String notExposed;
    }

    @Test
    public void apiCallCarriesEachHeaderOnce() throws Exception {
        // Clears the answers and the requests recorded by earlier tests, so takeRequest returns
        // this call's request.
        TestBackend.reset();
        TestBackend.answer("/recordlocators/R1", 200, "{}");
        MikaApplication application = (MikaApplication) RuntimeEnvironment.getApplication();

        application.getComponent().getApiClient().getRecordLocator("R1").execute();

        RecordedRequest request = TestBackend.takeRequest();
        assertEquals(1, request.getHeaders().values("User-Agent").size());
        assertEquals("cityrun-A-1-f123e1de-1896", request.getHeader("User-Agent"));
        assertEquals(1, request.getHeaders().values("Content-Type").size());
        assertEquals("application/json", request.getHeader("Content-Type"));
        assertEquals(1, request.getHeaders().values("Authorization").size());
        // The value after "Basic " is Base64 without line wraps, and the decoded text is compared
        // whole.
        String token = request.getHeader("Authorization").substring("Basic ".length());
        assertEquals("apiVersion=1;apiKey=cityrun-app;:", new String(Base64.decode(token, Base64.NO_WRAP)));
    }

    @Test
    public void gsonReadsUnderscoreNamesExposedFieldsAndDateTime() {
        Sample sample = ((MikaApplication) RuntimeEnvironment.getApplication()).getComponent().getGson().fromJson(
                "{\"first_name\":\"Anna\",\"start_time\":\"2026-05-03T09:00:00.000Z\",\"not_exposed\":\"x\"}", Sample.class);

        assertEquals("Anna", sample.firstName);
        // Comparing millis checks the instant only, not the time zone the parsed DateTime carries.
        assertEquals(new DateTime(2026, 5, 3, 9, 0, DateTimeZone.UTC).getMillis(), sample.startTime.getMillis());
        assertNull(sample.notExposed);
    }

    @Test
    public void factoryThrowsOnNullFromModule() {
        ApplicationModule module = Mockito.mock(ApplicationModule.class);

        // The Mockito mock returns null from its provide method, and the factory's get() must turn
        // that into a NullPointerException instead of handing null on.
        assertThrows(NullPointerException.class, () -> ApplicationModule_ProvideGsonFactory.create(module).get());
    }
}
