// Stand-in for the event bus of the maker's SDK core, which the ad plug-in and the game share.
package event.bus.core;

/**
 * One event, its data, and whether a listener has consumed it.
 */
public class Event {
    public final String name;
    public Object data;
    private boolean consumed = false;

    public Event(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    /**
     * A consumed event goes to no further listener.
     */
    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
