/*
 * Presents newly added landscapes, either straight away through a LandscapeCollectionGuide or,
 * when welcome is set, first through a dialog that hosts a collection picker. The dialog's show
 * listener binds to the NewLandscapesViewModel of the fragment in fragment_container. It listens
 * for items, which enable Try, and for a selection. A selection, Try, or a back press records a
 * landscape id and isNew, then hands off to showLandscapeCollection. That method selects the home
 * location on the window thread if needed and starts the child guide. When the child finishes,
 * every home landscape is marked notified and this guide finishes. doFinish cancels a live dialog,
 * drops the listeners and tells the view model whether the guide was cancelled.
 */
package app.guide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import app.AppWindow;

import app.home2.MainFragment;

import core.Log;

import collection.CollectionItem;
import collection.SelectionEvent;

import collections.CollectionUtil;

import session.AppSession;

import debug.Assert;

import java.util.List;

import rs.lib.mp.event.EventListener;

import locale.Settings;

import core.Analytics;
import core.BuildFlags;
import core.ErrorReporter;
import core.Task;

import yo.app.R;
import yo.lib.mp.model.LocationLandscapeUtil;

public class NewLandscapesGuide extends BaseController {
    /**
     * When false, launch skips the dialog and opens the collection guide directly.
     */
    public boolean welcome = false;
    /**
     * Only suppresses the empty-list assertion; an empty list closes the dialog either way.
     */
    public boolean silent;
    /** Offers all the landscapes, not only the new ones. */
    public boolean showAll;
    /**
     * Along with isNew, this is handed to the LandscapeCollectionGuide by showLandscapeCollection.
     */
    private String landscapeId;
    private boolean isNew;
    /**
     * Set only by openWelcomeDialog; cleared on dismiss or in doFinish.
     */
    private Dialog dialog;
    private Button okButton;
    private NewLandscapesViewModel viewModel;
    private EventListener<SelectionEvent> selectionListener = new EventListener<SelectionEvent>() {
        @Override
        public void onEvent(SelectionEvent e) {
            dialog.dismiss();
            landscapeId = e.landscapeId;
            String selectedId = e.collectionId;
            // The selected collection is looked up among the view model's current items by its id.
            CollectionItem info = CollectionUtil.find(viewModel.items.getValue(), new CollectionUtil.Condition<CollectionItem>() {
                @Override
                protected boolean test() {
                    return item.id.equals(selectedId);
                }
            });
            // isNew is true only when the chosen collection's id is "newww".
            isNew = info.id.equals("newww");
            showLandscapeCollection();
        }
    };
    private EventListener<List<CollectionItem>> itemsListener = new EventListener<List<CollectionItem>>() {
        @Override
        public void onEvent(List<CollectionItem> list) {
            // Outside silent mode an empty list is treated as an error, but it is still handled
            // below.
            if (!silent) {
                Assert.assertFalse(list.isEmpty(), "No new items found");
            }
            if (list.isEmpty()) {
                dialog.dismiss();
                return;
            }
            // Items have arrived, so Try becomes usable.
            okButton.setVisibility(View.VISIBLE);
            okButton.setEnabled(true);
        }
    };

    public NewLandscapesGuide(GuideHost host) {
        super(host);
    }

    /**
     * Try accepts whatever the view model currently has selected, then closes the dialog.
     */
    private void onTryClicked(Dialog dialog, View view) {
        acceptSelection();
        dialog.dismiss();
    }

    private void onDialogDismissed(FragmentManager fm, DialogInterface dialogInterface) {
        Log.infof("NewLandscapesGuide", "dialog.onDismiss(), isCancelled=%b", isCancelled);

        // A cancelled guide is cleaned up by doFinish instead.
        if (isCancelled) return;

        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            // commitAllowingStateLoss lets the picker fragment be removed even after the activity
            // state was saved.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        viewModel.onSelect.remove(selectionListener);
        viewModel.items.remove(itemsListener);
        dialog = null;
        finish();
    }

    /**
     * Cancelling the dialog (back key) accepts the current selection like Try; the guard matters
     * because doFinish itself calls dialog.cancel().
     */
    private void onDialogCancelled(DialogInterface dialogInterface) {
        if (isCancelled) return;
        acceptSelection();
    }

    /**
     * Binding waits until the dialog is shown; if the main fragment is already destroyed, the
     * error is reported and nothing is bound.
     */
    private void onDialogShown(MainFragment mainFragment, Dialog dialog, DialogInterface dialogInterface) {
        Log.info("NewLandscapesGuide, dialog.onShow()");
        if (mainFragment.isDestroyed()) {
            ErrorReporter.report(new IllegalStateException("dialog.onShow() called after parent Activity destroyed"));
            return;
        }
        Fragment fragment = mainFragment.getFragmentManager().findFragmentById(R.id.fragment_container);
        viewModel = ViewModelProviders.of(fragment).get(NewLandscapesViewModel.class);
        viewModel.onSelect.add(selectionListener);
        viewModel.items.add(itemsListener);
        // Items already loaded are handled here too: Try is enabled, and an empty list closes the
        // dialog.
        List<CollectionItem> items = viewModel.items.getValue();
        if (items != null) {
            okButton.setEnabled(true);
            if (items.isEmpty()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void doFinish() {
        super.doFinish();
        Log.info("NewLandscapesGuide.doFinish(), myDialog=" + dialog);
        if (dialog != null) {
            // The show listener is cleared first so a dialog not yet shown cannot bind to the view
            // model after the guide ends.
            dialog.setOnShowListener(null);
            dialog.cancel();
            dialog = null;
        }
        if (viewModel != null) {
            viewModel.onSelect.remove(selectionListener);
            viewModel.items.remove(itemsListener);
            // The view model learns whether the guide ended by cancellation or normally.
            viewModel.onGuideFinish(isCancelled);
        }
    }

    private void acceptSelection() {
        landscapeId = viewModel.getSelectedLandscapeId();
        // isNew is always true on this path, unlike the selection path, which checks the
        // collection id.
        isNew = true;
        showLandscapeCollection();
    }

    @Override
    protected void doStart() {
        super.doStart();
        Log.info("NewLandscapesGuide.doStart()");
    }

    @Override
    protected void launch() {
        Log.info("NewLandscapesGuide.launch(), this.instant=" + this.instant);
        Log.info("log...\n" + this.logText);
        if (!welcome) {
            showLandscapeCollection();
            return;
        }
        openWelcomeDialog();
    }


    private void openWelcomeDialog() {
        Log.info("NewLandscapesGuide.openWelcomePhotoLandscapeCollectionsDialog()");
        Analytics.logEvent("new_landscapes_open_intern_notif", null);
        String title = Settings.get("New landscapes added");
        MainFragment fragment = host.getMainFragment();
        LayoutInflater inflater = LayoutInflater.from(fragment.requireContext());

        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.new_landscapes_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setView(dialogView)
                .setTitle(title)
                .setCancelable(true);

        Dialog dialog = builder.create();

        okButton = dialogView.findViewById(R.id.ok_button);
        // Try stays disabled until items are known, through itemsListener or onDialogShown.
        okButton.setEnabled(false);
        okButton.setText(Settings.get("Try"));
        okButton.setOnClickListener(view -> onTryClicked(dialog, view));

        FragmentManager fm = fragment.getFragmentManager();
        // Without a FragmentManager, debug builds throw; release builds log the error and return
        // without showing the dialog or finishing the guide.
        if (fm == null) {
            String msg = "FragmentManager null in NewLandscapesGuide";
            if (BuildFlags.isDebug) {
                throw new IllegalStateException(msg);
            } else {
                Log.error(msg);
            }
            return;
        }

        // All three listeners are set before show() so onDialogShown can bind the view model.
        dialog.setOnDismissListener(d -> onDialogDismissed(fm, d));
        dialog.setOnCancelListener(d -> onDialogCancelled(d));
        dialog.setOnShowListener(d -> onDialogShown(fragment, dialog, d));

        this.dialog = dialog;
        dialog.show();

    }

    private void showLandscapeCollection() {
        MainFragment fragment = host.getMainFragment();
        AppWindow win = fragment.getWin();
        String locationId = "#home";
        // The home location is selected on the window's thread only if it is not already selected;
        // the task does nothing if this guide was disposed before it ran.
        if (!locationId.equals(AppSession.getInstance().getModel().getLocationManager().getSelectedId())) {
            win.getThreadController().enqueue(new Task() {
                public void run() {
                    if (NewLandscapesGuide.this.isDisposed) return;
                    win.selectLocation(locationId, true);
                }
            });
        }

        LandscapeCollectionGuide collectionGuide = new LandscapeCollectionGuide(host);
        collectionGuide.title = Settings.get("New landscapes added");
        collectionGuide.landscapeId = this.landscapeId;
        collectionGuide.isNew = isNew;
        // When the collection guide ends, all landscapes of the fixed home location are marked
        // notified before this guide finishes.
        collectionGuide.onFinished.once(new EventListener<Object>() {
            @Override
            public void onEvent(Object value) {
                String homeId = AppSession.getInstance().getModel().getLocationManager().getFixedHomeId();
                LocationLandscapeUtil.markAllLandscapesNotified(homeId);
                finish();
            }
        });
        collectionGuide.instant = true;
        collectionGuide.start();
    }

}
