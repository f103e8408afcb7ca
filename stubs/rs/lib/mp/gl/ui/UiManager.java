// Stand-in for the maker's engine library (rs.lib.mp): the UI's scale, the theme and its named
// colours and values, the style-change signal and the focus navigation.
package rs.lib.mp.gl.ui;

import java.util.HashMap;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Stage;
import text.TextFieldFactory;

public class UiManager {
    private final float scale;
    private final HashMap<String, Integer> colors = new HashMap<>();
    private final Signal<Event> onStyleChange = new Signal<>();
    private final FocusNavigation navigation = new FocusNavigation();
    private Theme theme;
    private Stage stage;

    /** The scale is the display's density: UI sizes are in dp times this. */
    public UiManager(float scale) {
        this.scale = scale;
    }

    public float getScale() { return scale; }
    public float getDensity() { return scale; }
    public float getDpScale() { return scale; }
    public float getDpiScale() { return scale; }
    public float getUnitSize() { return scale; }

    /** Makes text of the theme's default font. */
    public TextFieldFactory getTextFactory() { return new TextFieldFactory(this); }

    /** An unset colour is white. */
    public int getColor(String name) {
        Integer color = colors.get(name);
        return color == null ? 0xFFFFFF : color;
    }

    public void setColor(String name, int color) {
        colors.put(name, color);
        onStyleChange.dispatch(new Event("styleChange"));
    }

    /** The theme's named values (alphas); the app sets none, so each is 1. */
    public float getFloat(String name) {
        return 1f;
    }

    public Signal<Event> getOnStyleChange() { return onStyleChange; }

    public FocusNavigation getNavigation() { return navigation; }

    /** The stage whose controls this manager styles. */
    public Stage getStage() { return stage; }
    public void setStage(Stage stage) { this.stage = stage; }

    public Theme getTheme() { return theme; }
    public Theme theme() { return theme; }
    public Theme getFonts() { return theme; }
    public float scale() { return scale; }

    /** The colour scheme's name; the app has one. */
    public String scheme() { return "default"; }

    /** A named value of the scheme: a colour that is set, or an alpha; null for others. */
    public Object style(String name) {
        if (colors.containsKey(name)) return colors.get(name);
        return name.toLowerCase(java.util.Locale.ROOT).endsWith("alpha") ? (Object) getFloat(name) : null;
    }
    public void setTheme(Theme theme) { this.theme = theme; }
}
