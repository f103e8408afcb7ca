package collections;

import java.util.List;

public class CollectionUtil {
    /** A test of one item, which the condition reads from its item field. */
    public abstract static class Condition<T> {
        protected T item;

        protected abstract boolean test();
    }

    /** The first item that passes the condition; null when none does. */
    public static <T> T find(List<T> list, Condition<T> condition) {
        for (T item : list) {
            // The item is set before each test, so after the loop the condition still holds the
            // last item it checked.
            condition.item = item;
            if (condition.test()) return item;
        }
        // Also null for an empty list. A null item that passes cannot be told apart from no match.
        return null;
    }
}
