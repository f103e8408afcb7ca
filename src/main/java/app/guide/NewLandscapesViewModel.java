package app.guide;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import collection.CollectionItem;
import collection.SelectionEvent;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.LocationLandscapeUtil;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;

/**
 * The new landscapes that the guide offers, as the "newww" collection of the landscapes that the
 * user was not told about; onSelect tells a pick.
 */
public class NewLandscapesViewModel extends ViewModel {
    public final Signal<SelectionEvent> onSelect = new Signal<>();
    public final ObservableValue<List<CollectionItem>> items = new ObservableValue<>(null);
    private String selectedLandscapeId;

    public NewLandscapesViewModel() {
        List<String> ids = new ArrayList<>();
        for (LandscapeInfo info : LandscapeInfoCollection.INSTANCE.getAll()) {
            if (!LocationLandscapeUtil.INSTANCE.isNotified(info.getId())) ids.add(info.getId());
        }
        // The first new landscape is preselected. It is null when every landscape was already
        // notified.
        selectedLandscapeId = ids.isEmpty() ? null : ids.get(0);
        // With no new landscape the list holds no collection at all, rather than an empty one, so
        // the fragment shows an empty list.
        items.setValue(ids.isEmpty() ? Collections.emptyList() : Collections.singletonList(new CollectionItem("newww", "New landscapes added", ids)));
    }

    public String getSelectedLandscapeId() { return selectedLandscapeId; }

    /**
     * A tap remembers the landscape as the selection and tells the listeners of onSelect.
     */
    public void select(String collectionId, String landscapeId) {
        selectedLandscapeId = landscapeId;
        onSelect.dispatch(new SelectionEvent(collectionId, landscapeId));
    }

    /** The guide ended; the list holds nothing to release. */
    public void onGuideFinish(boolean cancelled) {
    }
}
