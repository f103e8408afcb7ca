// Stand-in for the maker's engine library (rs.lib.mp): a UI theme. It holds font styles and the
// initializers that dress controls of a class, or of a class and style name, when they first
// reach a stage whose UI manager has the theme.
package rs.lib.mp.gl.ui;

import java.util.HashMap;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import layout.AnchorConstraint;

public class Theme {
    public abstract static class ControlInitializer {
        public abstract void initialize(UiControl control);
    }

    private final HashMap<String, ControlInitializer> initializers = new HashMap<>();
    private AnchorConstraint defaultFontStyle;
    private AnchorConstraint mediumFontStyle;
    private AnchorConstraint smallFontStyle;
    private AnchorConstraint largeFontStyle;
    private AnchorConstraint bigFontStyle;
    private AnchorConstraint hugeFontStyle;

    public void addInitializer(ControlInitializer initializer, KClass<?> controlClass) {
        addInitializer(initializer, controlClass, null);
    }

    public void addInitializer(ControlInitializer initializer, KClass<?> controlClass, String styleName) {
        initializers.put(key(JvmClassMappingKt.getJavaClass(controlClass), styleName), initializer);
    }

    /** Applies the initializer of the control's class and name, else the one of its class alone. */
    public void initialize(UiControl control) {
        ControlInitializer initializer = initializers.get(key(control.getClass(), control.getName()));
        if (initializer == null) initializer = initializers.get(key(control.getClass(), null));
        if (initializer != null) initializer.initialize(control);
    }

    private static String key(Class<?> controlClass, String styleName) {
        return controlClass.getName() + "/" + styleName;
    }

    public AnchorConstraint getDefaultFontStyle() { return defaultFontStyle; }
    /** The font style of plain text: the default one. */
    public AnchorConstraint getFontStyle() { return defaultFontStyle; }
    public AnchorConstraint getDefaultStyle() { return defaultFontStyle; }
    public AnchorConstraint getTextStyle() { return defaultFontStyle; }
    public void setDefaultFontStyle(AnchorConstraint style) { defaultFontStyle = style; }
    public AnchorConstraint getMediumFontStyle() { return mediumFontStyle; }
    public void setMediumFontStyle(AnchorConstraint style) { mediumFontStyle = style; }
    public AnchorConstraint getSmallFontStyle() { return smallFontStyle; }
    public void setSmallFontStyle(AnchorConstraint style) { smallFontStyle = style; }
    public void setLargeFontStyle(AnchorConstraint style) { largeFontStyle = style; }
    public void setBigFontStyle(AnchorConstraint style) { bigFontStyle = style; }
    public void setHugeFontStyle(AnchorConstraint style) { hugeFontStyle = style; }

    protected void doDispose() {
    }
}
