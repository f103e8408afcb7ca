package collection;

/** A landscape picked in a collection. */
public class SelectionEvent {
    /**
     * A plain value holder. Both ids are set once, in the constructor.
     */
    public final String collectionId;
    public final String landscapeId;

    public SelectionEvent(String collectionId, String landscapeId) {
        this.collectionId = collectionId;
        this.landscapeId = landscapeId;
    }
}
