package yo.lib.mp.model.landscape;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.mp.gl.landscape.core.Camera;

/**
 * A landscape the app knows, by its id, with its manifest, its default view and how the user moved
 * its view in each orientation; onChange tells when that changes.
 */
public class LandscapeInfo {
    private final String id;
    private final LandscapeManifest manifest = new LandscapeManifest();
    private final LandscapeViewInfo defaultView = new LandscapeViewInfo();
    /**
     * Index 0 serves every orientation but 2; index 1 serves orientation 2.
     */
    private final OrientationInfo[] orientationInfos = {new OrientationInfo(), new OrientationInfo()};
    private boolean changed;
    /**
     * -1 means the landscape has no trial.
     */
    private int trialDaysCounter = -1;
    private long trialTimestamp;
    private boolean rewardedTrial;
    public final Signal<Event> onChange = new Signal<>();

    /** How the user moved the landscape's view in an orientation (1 portrait, 2 landscape); null when not. */
    public static class OrientationInfo {
        public Camera.Transform transform;

        public Camera.Transform getTransform() { return transform; }
        public void setTransform(Camera.Transform transform) { this.transform = transform; }
    }

    public LandscapeInfo(String id) {
        this.id = id;
    }

    /** A landscape of a content URI. */
    public static boolean isContentUrl(String url) {
        // A null url throws NullPointerException here and in isLocal.
        return url.startsWith("content://");
    }

    /** A landscape file of the device. */
    public static boolean isLocal(String url) {
        // A bare path starting with / counts as local, like a file URL.
        return url.startsWith("file://") || url.startsWith("/");
    }

    public String getId() { return id; }
    public LandscapeManifest getManifest() { return manifest; }
    public LandscapeViewInfo getDefaultView() { return defaultView; }
    /** The manifest was read: it has the landscape's name. */
    public boolean getHasManifest() { return manifest.getName() != null; }
    /** Days left of the landscape's trial; 0 when it is over, -1 when it has none. */
    public int getTrialDaysCounter() { return trialDaysCounter; }
    public void setTrialDaysCounter(int days) { trialDaysCounter = days; }
    /** When the trial began; 0 for never. */
    public long getTrialTimestamp() { return trialTimestamp; }
    public void setTrialTimestamp(long time) { trialTimestamp = time; }
    /** The trial was given by a rewarded video. */
    public boolean isRewardedTrial() { return rewardedTrial; }
    public void setRewardedTrial(boolean rewarded) { rewardedTrial = rewarded; }

    public OrientationInfo getOrientationInfo(int orientation) {
        // Any value but 2 maps to index 0, so an unknown orientation reads the portrait info.
        return orientationInfos[orientation == 2 ? 1 : 0];
    }

    /** Marks the info changed; apply() tells onChange. */
    public void invalidateAll() { changed = true; }

    public void apply() {
        // Without a change since the last apply nothing is sent, so repeated calls send one event.
        if (!changed) return;
        // Cleared before dispatch, so a listener that calls apply again sends nothing more.
        changed = false;
        onChange.dispatch(new Event("change"));
    }
}
