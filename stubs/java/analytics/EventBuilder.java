// Stand-in for Google Analytics' HitBuilders.EventBuilder (play-services-analytics is not served).
package analytics;

public class EventBuilder extends HitBuilder<EventBuilder> {
}
