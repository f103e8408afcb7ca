// Stand-in for the maker's engine library (rs.lib.mp): a display node with children.
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

public class Container extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    /** True when the object is inside this container, at any depth. */
    public boolean contains(DisplayObject object) {
        for (DisplayObject o = object; o != null; o = o.parent) {
            if (o == this) return true;
        }
        return false;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        child.setStage(stage);
    }

    public void removeChild(DisplayObject child) {
        if (!children.remove(child)) return;
        child.parent = null;
        child.setStage(null);
    }

    /** A child was shown or hidden. */
    protected void childVisibilityChanged() {
    }

    public void removeChildren() {
        for (DisplayObject child : new ArrayList<>(children)) removeChild(child);
    }

    /** Without a size of its own a container is as large as its visible children reach. */
    @Override
    public float getWidth() {
        if (!Float.isNaN(explicitWidth)) return explicitWidth;
        float right = 0f;
        for (DisplayObject child : children) {
            if (child.isVisible()) right = Math.max(right, child.x - child.getPivotX() * child.getScaleX() + child.getWidth());
        }
        return right;
    }

    @Override
    public float getHeight() {
        if (!Float.isNaN(explicitHeight)) return explicitHeight;
        float bottom = 0f;
        for (DisplayObject child : children) {
            if (child.isVisible()) bottom = Math.max(bottom, child.y - child.getPivotY() * child.getScaleY() + child.getHeight());
        }
        return bottom;
    }

    @Override
    public boolean hitTest(float localX, float localY) {
        if (super.hitTest(localX, localY)) return true;
        for (DisplayObject child : children) {
            if (!child.isVisible()) continue;
            float cx = (localX - child.x) / child.getScaleX() + child.getPivotX();
            float cy = (localY - child.y) / child.getScaleY() + child.getPivotY();
            if (child.hitTest(cx, cy)) return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        if (isDisposed()) return;
        super.dispose();
        for (DisplayObject child : new ArrayList<>(children)) child.dispose();
    }

    @Override
    void setStage(Stage stage) {
        if (this.stage == stage) return;
        if (stage == null) {
            for (DisplayObject child : new ArrayList<>(children)) child.setStage(null);
            super.setStage(null);
            return;
        }
        super.setStage(stage);
        for (DisplayObject child : new ArrayList<>(children)) child.setStage(stage);
    }
}
