package yo.lib.mp.model.landscape;

/**
 * A landscape the app knows, by its id, with its manifest and its default view.
 */
public class LandscapeInfo {
    private final String id;
    private final LandscapeManifest manifest = new LandscapeManifest();
    private final LandscapeViewInfo defaultView = new LandscapeViewInfo();

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public LandscapeManifest getManifest() { return manifest; }
    public LandscapeViewInfo getDefaultView() { return defaultView; }
}
