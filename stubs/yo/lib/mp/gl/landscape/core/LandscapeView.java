// Stand-in for the maker's landscape renderer: the view that shows the current landscape, within
// bounds, with a content layer for what is shown over it, the styles of its texts, the camera, the
// gestures on it and the controller of its moving and zooming (a transform); it tells when
// another landscape is shown. It stands for the landscape's controller, holder and manager too.
// Nothing is drawn.
package yo.lib.mp.gl.landscape.core;

import layout.AnchorConstraint;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.Container;

public class LandscapeView extends UiControl {
    public static class Styles {
        public AnchorConstraint fontStyle;
    }

    public static class Gestures {
        public final Signal<Event> onDoubleTap = new Signal<>();
    }

    /** Tells when the user starts or stops moving the landscape. */
    public static class TransformController {
        public final Signal<Object> transformingChange = new Signal<>();
        private boolean transforming;

        public boolean isTransforming() { return transforming; }

        public void setTransforming(boolean transforming) {
            if (this.transforming == transforming) return;
            this.transforming = transforming;
            transformingChange.dispatch(transforming);
        }
    }

    public final Signal<Event> onLandscapeChange = new Signal<>();
    private final LandscapeContext context;
    private final Container content = new Container();
    private final Styles styles = new Styles();
    private final Gestures gestures = new Gestures();
    private final Camera camera = new Camera();
    private final TransformController transformController = new TransformController();
    private Landscape landscape;

    public LandscapeView(LandscapeContext context) {
        this.context = context;
        context.setView(this);
        addChild(content);
    }

    public LandscapeContext getContext() { return context; }
    public LandscapeContext getModel() { return context; }
    public LandscapeContext getLandscapeContext() { return context; }
    public Container getContent() { return content; }
    public Styles getStyles() { return styles; }
    public Gestures gestures() { return gestures; }
    public Camera getCamera() { return camera; }
    public TransformController getTransformController() { return transformController; }
    public Signal<Event> getLandscapeChange() { return onLandscapeChange; }
    public LandscapeView getView() { return this; }
    public LandscapeView getController() { return this; }
    public LandscapeView getLandscapeHolder() { return this; }

    public Landscape getLandscape() { return landscape; }
    public Landscape landscape() { return landscape; }
    public Landscape getLandscapeInfo() { return landscape; }

    public void setLandscape(Landscape landscape) {
        if (this.landscape != null) content.removeChild(this.landscape.mainView().getContainer());
        this.landscape = landscape;
        content.addChildAt(landscape.mainView().getContainer(), 0);
        onLandscapeChange.dispatch(new Event("landscapeChange"));
        context.getState().onChange.dispatch(new Event("stateChange"));
    }

    public void setBounds(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setSize(width, height);
    }
}
