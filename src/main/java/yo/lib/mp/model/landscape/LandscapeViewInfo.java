package yo.lib.mp.model.landscape;

/**
 * A view of a landscape, with its manifest.
 */
public class LandscapeViewInfo {
    /** What a landscape view says of itself: its parallax and, for a photo, its author's credit. */
    public static class Manifest {
        /**
         * Null until set.
         */
        private ParallaxInfo parallaxInfo;
        private String photoAuthor;
        private String photoUrl;

        public String getPhotoAuthor() { return photoAuthor; }
        public void setPhotoAuthor(String author) { photoAuthor = author; }
        public String getPhotoUrl() { return photoUrl; }
        public void setPhotoUrl(String url) { photoUrl = url; }

        public ParallaxInfo getParallaxInfo() { return parallaxInfo; }
        public void setParallaxInfo(ParallaxInfo parallaxInfo) { this.parallaxInfo = parallaxInfo; }
    }

    /**
     * Made once with the view and never replaced, so callers fill it in place through its setters.
     */
    private final Manifest manifest = new Manifest();

    public Manifest getManifest() { return manifest; }
}
