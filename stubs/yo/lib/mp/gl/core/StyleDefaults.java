// Stand-in for the maker's GL core: the font families of the UI, the primary one for text and the
// secondary one for large figures.
package yo.lib.mp.gl.core;

public class StyleDefaults {
    public static final StyleDefaults instance = new StyleDefaults();

    public String primary() {
        return "sans-serif";
    }

    public String secondary() {
        return "sans-serif-condensed";
    }
}
