// Stand-in for the event bus of the maker's SDK core, which the ad plug-in and the game share.
package event.bus.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners of a name run on the firing thread, the highest priority first (equal priorities in the
 * order they were added), until one consumes the event.
 */
public class EventCenter {
    private static final EventCenter instance = new EventCenter();

    private final Map<String, List<Entry>> listeners = new HashMap<>();

    private static class Entry {
        final int priority;
        final Event.EventListener listener;

        Entry(int priority, Event.EventListener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    public static EventCenter getInstance() {
        return instance;
    }

    public synchronized void addListener(String name, int priority, Event.EventListener listener) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        int i = 0;
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Entry(priority, listener));
    }

    public void fireEvent(String name, Object data) {
        List<Entry> list;
        synchronized (this) {
            // A copy, so listeners may add listeners while the event goes round.
            list = listeners.containsKey(name) ? new ArrayList<>(listeners.get(name)) : new ArrayList<Entry>();
        }
        Event event = new Event(name, data);
        for (Entry entry : list) {
            entry.listener.onEvent(event);
            if (event.isConsumed()) {
                return;
            }
        }
    }
}
