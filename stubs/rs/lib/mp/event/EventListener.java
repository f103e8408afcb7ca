// Stand-in for the maker's engine library (rs.lib.mp): a listener of a Signal.
package rs.lib.mp.event;

public interface EventListener<T> {
    void onEvent(T value);
}
