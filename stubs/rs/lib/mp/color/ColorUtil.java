// Stand-in for the maker's engine library (rs.lib.mp): colour conversions.
package rs.lib.mp.color;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** Writes the 0xRRGGBB colour's hue, saturation and lightness into out. */
    public static void toHsl(int color, FloatColor out) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2;
        float h = 0f;
        float s = 0f;
        float d = max - min;
        if (d > 0) {
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            if (max == r) h = (g - b) / d + (g < b ? 6 : 0);
            else if (max == g) h = (b - r) / d + 2;
            else h = (r - g) / d + 4;
            h /= 6;
        }
        out.setHue(h);
        out.setSaturation(s);
        out.setLightness(l);
    }
}
