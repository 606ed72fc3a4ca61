// Stand-in for Google Analytics' HitBuilder (play-services-analytics is not served): collects the
// hit's parameters.
package analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilder<T extends HitBuilder<T>> {
    private final Map<String, String> params = new HashMap<>();

    @SuppressWarnings("unchecked")
    public T set(String name, String value) {
        params.put(name, value);
        return (T) this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
