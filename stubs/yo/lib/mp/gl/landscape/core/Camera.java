// Stand-in for the maker's landscape renderer: the camera over a landscape, its transform (offset
// and zoom) and the landscape's default one.
package yo.lib.mp.gl.landscape.core;

public class Camera {
    public static class Transform {
        public final float x;
        public final float y;
        public final float scale;

        public Transform(float x, float y, float scale) {
            this.x = x;
            this.y = y;
            this.scale = scale;
        }
    }

    private final Transform defaultTransform = new Transform(0f, 0f, 1f);
    private Transform transform = defaultTransform;

    public Transform getDefaultTransform() { return defaultTransform; }
    public Transform getTransform() { return transform; }

    /** Moves to the transform at the speed given; nothing is drawn, so at once. */
    public void setTransform(Transform transform, float speed) {
        this.transform = transform;
    }
}
