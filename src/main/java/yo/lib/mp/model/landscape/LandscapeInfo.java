package yo.lib.mp.model.landscape;

/**
 * A landscape the app knows, by its id, with its manifest.
 */
public class LandscapeInfo {
    private final String id;
    private final LandscapeManifest manifest = new LandscapeManifest();

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public LandscapeManifest getManifest() { return manifest; }
}
