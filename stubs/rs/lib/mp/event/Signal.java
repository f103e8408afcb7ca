// Stand-in for the maker's engine library (rs.lib.mp): a list of listeners that a value is sent to.
package rs.lib.mp.event;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Signal<T> {
    private final ArrayList<EventListener<? super T>> listeners = new ArrayList<>();

    public void add(EventListener<? super T> listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void remove(EventListener<? super T> listener) {
        listeners.remove(listener);
    }

    public void addListener(EventListener<? super T> listener) { add(listener); }
    public void listen(EventListener<? super T> listener) { add(listener); }
    public void removeAll() { listeners.clear(); }
    public void removeListener(EventListener<? super T> listener) { remove(listener); }
    public boolean hasListener(EventListener<? super T> listener) { return listeners.contains(listener); }
    public boolean has(EventListener<? super T> listener) { return hasListener(listener); }

    /** Adds a listener that is removed after its first value. */
    public void once(EventListener<? super T> listener) {
        add(new EventListener<T>() {
            @Override
            public void onEvent(T value) {
                remove(this);
                listener.onEvent(value);
            }
        });
    }

    /** A function as a listener; the same function removes it. */
    public void addCallback(Function1<? super T, Unit> callback) { add(new CallbackListener<>(callback)); }
    public void removeCallback(Function1<? super T, Unit> callback) { remove(new CallbackListener<>(callback)); }

    private static final class CallbackListener<T> implements EventListener<T> {
        private final Function1<? super T, Unit> callback;

        CallbackListener(Function1<? super T, Unit> callback) { this.callback = callback; }

        @Override
        public void onEvent(T value) { callback.invoke(value); }

        @Override
        public boolean equals(Object o) { return o instanceof CallbackListener && ((CallbackListener<?>) o).callback.equals(callback); }

        @Override
        public int hashCode() { return callback.hashCode(); }
    }

    /** Listeners added or removed while dispatching take effect from the next dispatch. */
    public void dispatch(T value) {
        for (EventListener<? super T> listener : new ArrayList<>(listeners)) {
            listener.onEvent(value);
        }
    }
}
