// Stand-in for the maker's engine library (rs.lib.mp): scrolls a row of equal items by dragging
// the control it is attached to. The scroll runs from 0 to the content's overflow; after a drag it
// snaps to an item edge less the start offset, where a part of the previous item peeks in.
package rs.lib.mp.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.RsMotionEvent;

public class SwipeController {
    private static final float DRAG_SLOP = 8f;

    public final Signal<Event> onScroll = new Signal<>();
    public final Signal<Event> onSwipeEnd = new Signal<>();
    /** Tells when the page shown (the state) changes. */
    public final Signal<Event> onStateChange = new Signal<>();
    private int currentPage;
    private boolean snapEnabled;
    private boolean flingEnabled;
    private boolean horizontal = true;
    private int itemCount;
    private float itemWidth;
    private float itemSpacing;
    private int visibleItemCount;
    private float startOffset;
    private float viewportWidth;
    private float scroll;
    private DisplayObject target;
    private float downX = Float.NaN;
    private float downScroll;
    private boolean dragging;

    private final EventListener<RsMotionEvent> motionListener = e -> {
        if (e.isDown()) {
            downX = e.getX();
            downScroll = scroll;
            dragging = false;
            return;
        }
        if (Float.isNaN(downX)) return;
        float dx = e.getX() - downX;
        if (e.isMove()) {
            if (!dragging && Math.abs(dx) > DRAG_SLOP) dragging = true;
            if (dragging) setScroll(downScroll - dx);
        } else if (e.isUp()) {
            if (dragging) {
                if (snapEnabled) setScroll(snapped(scroll));
                onSwipeEnd.dispatch(new Event("swipeEnd"));
            }
            downX = Float.NaN;
            dragging = false;
        }
    };

    /** The page shown, 0 the first. */
    public int getState() { return currentPage; }

    public void setCurrentPage(int page) {
        if (currentPage == page) return;
        currentPage = page;
        onStateChange.dispatch(new Event("stateChange"));
    }

    public boolean isSnapEnabled() { return snapEnabled; }
    public void setSnapEnabled(boolean snapEnabled) { this.snapEnabled = snapEnabled; }
    /** Flings are not simulated: a drag ends where the pointer leaves it. */
    public boolean isFlingEnabled() { return flingEnabled; }
    public void setFlingEnabled(boolean flingEnabled) { this.flingEnabled = flingEnabled; }
    public boolean isHorizontal() { return horizontal; }
    public void setHorizontal(boolean horizontal) { this.horizontal = horizontal; }
    public int getVisibleItemCount() { return visibleItemCount; }
    public void setVisibleItemCount(int count) { visibleItemCount = count; }

    public void setItemCount(int count) { itemCount = count; setScroll(scroll); }
    public void setItemWidth(float width) { itemWidth = width; setScroll(scroll); }
    public void setItemSpacing(int spacing) { itemSpacing = spacing; }
    public void setStartOffset(float offset) { startOffset = offset; }
    public void setViewportWidth(float width) { viewportWidth = width; setScroll(scroll); }

    /** The content's x: minus the scroll. */
    public float getScrollX() { return -scroll; }

    public void attach(DisplayObject target) {
        this.target = target;
        target.getOnMotion().add(motionListener);
    }

    public void detach() {
        if (target != null) target.getOnMotion().remove(motionListener);
        target = null;
    }

    public void dispose() {
        detach();
    }

    public void reset() {
        setScroll(0f);
    }

    /** -1 when the item is cut off on the left, 1 when on the right, 0 when wholly in view. */
    public float findScrollDirection(float index) {
        float left = index * step() - scroll;
        if (left < 0) return -1f;
        if (left + itemWidth > viewportWidth + 0.5f) return 1f;
        return 0f;
    }

    /** Scrolls the least that brings the item wholly into view. */
    public void scrollTo(int index) {
        float left = index * step();
        if (left < scroll) setScroll(left);
        else if (left + itemWidth > scroll + viewportWidth) setScroll(left + itemWidth - viewportWidth);
    }

    private float step() {
        return itemWidth + itemSpacing;
    }

    private float maxScroll() {
        return Math.max(0f, itemCount * step() - itemSpacing - viewportWidth);
    }

    private float snapped(float value) {
        if (step() <= 0) return value;
        return Math.round((value + startOffset) / step()) * step() - startOffset;
    }

    private void setScroll(float value) {
        float clamped = Math.max(0f, Math.min(maxScroll(), value));
        if (clamped == scroll) return;
        scroll = clamped;
        onScroll.dispatch(new Event("scroll"));
    }
}
