package de.cyverix.app;

import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's backend for tests: a MockWebServer on the port of the base URL that surefire sets
 * (the app builds its API clients once per process). Tests set the answer per path.
 */
public final class TestBackend {
    public static final MockWebServer SERVER = new MockWebServer();
    private static final Map<String, MockResponse> ANSWERS = new ConcurrentHashMap<>();

    static {
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                MockResponse answer = ANSWERS.get(path);
                if (answer == null) {
                    answer = ANSWERS.get(path.split("\\?")[0]);
                }
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        try {
            SERVER.start(18080);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TestBackend() {
    }

    /** Answers requests for the path (with or without its query) with the code and body. */
    public static void answer(String path, int code, String body) {
        ANSWERS.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    /**
     * Forgets the answers and the requests recorded so far, and the view model factory that
     * AndroidX keeps for the first application of the process, so view models use this test's.
     */
    public static void reset() throws Exception {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        ANSWERS.clear();
        while (SERVER.takeRequest(10, TimeUnit.MILLISECONDS) != null) {
            // drop it
        }
    }

    /** Starts a stand-in of stubs/ (a Python script) with its arguments and waits for its port. */
    public static Process startStub(int port, String script, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/" + script, String.valueOf(port)));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        for (int attempt = 0; attempt < 100; attempt++) {
            try (Socket socket = new Socket("localhost", port)) {
                return process;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IllegalStateException(script + " did not start");
    }

    public static RecordedRequest takeRequest() throws InterruptedException {
        return SERVER.takeRequest(5, TimeUnit.SECONDS);
    }
}
