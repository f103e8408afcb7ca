package yo.lib.mp.model.landscape;

/**
 * A view of a landscape, with its manifest.
 */
public class LandscapeViewInfo {
    /** What a landscape view says of itself: its parallax. */
    public static class Manifest {
        private ParallaxInfo parallaxInfo;

        public ParallaxInfo getParallaxInfo() { return parallaxInfo; }
        public void setParallaxInfo(ParallaxInfo parallaxInfo) { this.parallaxInfo = parallaxInfo; }
    }

    private final Manifest manifest = new Manifest();

    public Manifest getManifest() { return manifest; }
}
