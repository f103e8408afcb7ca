// Stand-in for the maker's landscape renderer: loads a landscape by id (or file or content URI)
// for a landscape view's context. Nothing is drawn, so loading makes the landscape of its info (a
// photo landscape for a picture) at once.
package yo.lib.mp.gl.landscape.core;

import landscapes.PictureLandscape;
import rs.lib.mp.task.Task;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;

public class LandscapeLoadTask extends Task {
    public final LandscapeContext context;
    public final String landscapeId;
    private boolean preview = true;
    private boolean reload;
    private Landscape landscape;

    public LandscapeLoadTask(LandscapeContext context, String landscapeId) {
        this.context = context;
        this.landscapeId = landscapeId;
    }

    public boolean isPreview() { return preview; }
    public void setPreview(boolean preview) { this.preview = preview; }
    public boolean isReload() { return reload; }
    public void setReload(boolean reload) { this.reload = reload; }
    public Landscape getLandscape() { return landscape; }

    @Override
    protected void doStart() {
        LandscapeInfo info = LandscapeInfoCollection.INSTANCE.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            LandscapeInfoCollection.INSTANCE.put(info);
        }
        landscape = "picture".equals(info.getManifest().getType()) ? new PictureLandscape(info) : new Landscape(info);
        done();
    }
}
