/*
 * Packs title, landscapeId and isNew into bundle extras and opens the organizer for a result
 * through the host's main fragment; set the fields before launch runs, since they are read only
 * there.
 */
package app.guide;

import app.home2.MainFragment;

/**
 * Opens the landscape organizer on a collection, scrolled to its landscape; it finishes when the
 * organizer closes.
 */
public class LandscapeCollectionGuide extends BaseController {
    public String title;
    public String landscapeId;
    public boolean isNew;

    public LandscapeCollectionGuide(GuideHost host) {
        super(host);
    }

    @Override
    protected void launch() {
        MainFragment fragment = host.getMainFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("extra_title", title);
        args.putString("extra_scroll_to_landscape", landscapeId);
        args.putBoolean("extra_new", isNew);
        fragment.getLandscapeOrganizerController().openForResult(args, new activity.IntentResultCallback() {
            @Override
            public void onResult(android.content.Intent result) {
                // The result intent is not read, so any close of the organizer ends the guide.
                finish();
            }
        });
    }
}
