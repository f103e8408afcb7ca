// Stand-in for the maker's landscape library: imports a landscape file (a .yla or a picture) from
// a URI into the app's landscapes; its id is the file's name. Nothing is unpacked.
package landscapes;

import android.net.Uri;
import rs.lib.mp.task.Task;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;

public class LandscapeImportTask extends Task {
    private final String uri;
    private String landscapeId;

    public LandscapeImportTask(String uri) {
        this.uri = uri;
    }

    /** The imported landscape's id; null until it is imported, or when it could not be. */
    public String getLandscapeId() { return landscapeId; }

    @Override
    protected void doStart() {
        String name = Uri.parse(uri).getLastPathSegment();
        if (name != null) {
            landscapeId = "file:" + name;
            if (LandscapeInfoCollection.INSTANCE.get(landscapeId) == null) {
                LandscapeInfoCollection.INSTANCE.put(new LandscapeInfo(landscapeId));
            }
        }
        done();
    }
}
