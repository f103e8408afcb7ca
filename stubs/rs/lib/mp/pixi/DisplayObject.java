// Stand-in for the maker's engine library (rs.lib.mp): a node of the display tree. The GL renderer
// is not rebuilt: nodes hold their place, size, look and stage, and draw nothing.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

public class DisplayObject {
    private String name;
    protected float x;
    protected float y;
    /** NaN until set: the node then takes the size of its content. */
    protected float explicitWidth = Float.NaN;
    protected float explicitHeight = Float.NaN;
    private float alpha = 1f;
    private boolean visible = true;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private int align;
    private int color = 0xFFFFFF;
    private boolean interactive;
    private boolean disposed;
    Container parent;
    Stage stage;

    private final Signal<RsMotionEvent> onMotion = new Signal<>();
    public final Signal<Object> onAddedToStage = new Signal<>();
    private Rectangle hitRect;
    private float[] colorTransform;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }

    public float getWidth() { return Float.isNaN(explicitWidth) ? 0f : explicitWidth; }
    public float getHeight() { return Float.isNaN(explicitHeight) ? 0f : explicitHeight; }
    public void setWidth(float width) { setSize(width, explicitHeight); }
    public void setHeight(float height) { setSize(explicitWidth, height); }
    public void setSize(float width, float height) {
        explicitWidth = width;
        explicitHeight = height;
    }

    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }

    public boolean isVisible() { return visible; }
    public boolean getVisible() { return visible; }
    public void setVisible(boolean visible) {
        boolean changed = this.visible != visible;
        this.visible = visible;
        if (changed && parent != null) parent.childVisibilityChanged();
    }

    public float getScaleX() { return scaleX; }
    public void setScaleX(float scaleX) { this.scaleX = scaleX; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float scaleY) { this.scaleY = scaleY; }

    public float getPivotX() { return pivotX; }
    public void setPivotX(float pivotX) { this.pivotX = pivotX; }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float pivotY) { this.pivotY = pivotY; }

    /** In radians, about the pivot. */
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    /** Where the node, or its text, sits in the space its layout gives it. */
    public int getAlign() { return align; }
    public void setAlign(int align) { this.align = align; }

    /** The horizontal scale, for nodes scaled evenly. */
    public float getScale() { return scaleX; }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    /** The tint in the light theme; the stand-in has one look, so it is the colour. */
    public void setColorLight(int color) { setColor(color); }

    /** A 4x5 colour matrix applied over the colour, or null. */
    public void setColorTransform(float[] colorTransform) { this.colorTransform = colorTransform; }

    public Signal<RsMotionEvent> getOnMotion() { return onMotion; }

    /** The area that takes touches, in local coordinates; the node's box when null. */
    public Rectangle getHitRect() { return hitRect; }
    public void setHitRect(Rectangle hitRect) { this.hitRect = hitRect; }

    public boolean isInteractive() { return interactive; }
    public void setInteractive(boolean interactive) { this.interactive = interactive; }

    public Container getParent() { return parent; }
    public Stage getStage() { return stage; }

    public Stage requireStage() {
        if (stage == null) throw new IllegalStateException("stage is null, name=" + name);
        return stage;
    }

    public ThreadController getThreadController() {
        return stage != null ? stage.getThreadController() : ThreadController.main;
    }

    /** The node's own top-left corner in stage coordinates, pivots and scales of the parents applied. */
    public void localToGlobal(Point local, Point global) {
        float gx = local.x;
        float gy = local.y;
        for (DisplayObject o = this; o != null && !(o instanceof Stage); o = o.parent) {
            gx = o.x + (gx - o.pivotX) * o.scaleX;
            gy = o.y + (gy - o.pivotY) * o.scaleY;
        }
        global.x = gx;
        global.y = gy;
    }

    public void globalToLocal(Point global, Point local) {
        float gx = global.x;
        float gy = global.y;
        java.util.ArrayList<DisplayObject> path = new java.util.ArrayList<>();
        for (DisplayObject o = this; o != null && !(o instanceof Stage); o = o.parent) path.add(0, o);
        for (DisplayObject o : path) {
            gx = (gx - o.x) / o.scaleX + o.pivotX;
            gy = (gy - o.y) / o.scaleY + o.pivotY;
        }
        local.x = gx;
        local.y = gy;
    }

    /** True when the local point lies inside the node's box. */
    public boolean hitTest(float localX, float localY) {
        if (hitRect != null) return hitRect.contains(localX, localY);
        return localX >= 0 && localY >= 0 && localX < getWidth() && localY < getHeight();
    }

    /** Lays the node out if it needs it; plain nodes have no layout. */
    public void validate() {
    }

    public boolean isDisposed() { return disposed; }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        doDispose();
    }

    protected void doDispose() {
    }

    void setStage(Stage stage) {
        if (this.stage == stage) return;
        if (this.stage != null) doStageRemoved();
        this.stage = stage;
        if (stage != null) {
            doStageAdded();
            onAddedToStage.dispatch(this);
        }
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }
}
