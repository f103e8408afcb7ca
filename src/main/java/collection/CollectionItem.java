package collection;

import java.util.List;

/** A collection of landscapes that a guide offers: its id, title and landscapes. */
public class CollectionItem {
    public final String id;
    public final String title;
    /**
     * The list is stored as given, not copied, so later changes to it show here.
     */
    public final List<String> landscapeIds;

    public CollectionItem(String id, String title, List<String> landscapeIds) {
        this.id = id;
        this.title = title;
        this.landscapeIds = landscapeIds;
    }
}
