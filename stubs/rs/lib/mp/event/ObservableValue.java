// Stand-in for the maker's engine library (rs.lib.mp): a value whose listeners get each new value.
package rs.lib.mp.event;

import java.util.Objects;

public class ObservableValue<T> {
    private T value;
    private final Signal<T> onChange = new Signal<>();

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() { return value; }

    public void setValue(T value) {
        if (Objects.equals(this.value, value)) return;
        this.value = value;
        onChange.dispatch(value);
    }

    public void add(EventListener<? super T> listener) { onChange.add(listener); }

    public void remove(EventListener<? super T> listener) { onChange.remove(listener); }

    /** Drops the listeners. */
    public void dispose() { onChange.removeAll(); }
}
