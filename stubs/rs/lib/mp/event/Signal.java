// Stand-in for the maker's engine library (rs.lib.mp): a list of listeners that a value is sent to.
package rs.lib.mp.event;

import java.util.ArrayList;

public class Signal<T> {
    private final ArrayList<EventListener<? super T>> listeners = new ArrayList<>();

    public void add(EventListener<? super T> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void remove(EventListener<? super T> listener) {
        listeners.remove(listener);
    }

    /** Listeners added or removed while dispatching take effect from the next dispatch. */
    public void dispatch(T value) {
        for (EventListener<? super T> listener : new ArrayList<>(listeners)) {
            listener.onEvent(value);
        }
    }
}
