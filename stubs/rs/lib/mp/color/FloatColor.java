// Stand-in for the maker's engine library (rs.lib.mp): a colour as hue, saturation and lightness,
// each from 0 to 1.
package rs.lib.mp.color;

public class FloatColor {
    private float hue;
    private float saturation;
    private float lightness;

    public void setHue(float hue) { this.hue = hue; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public void setLightness(float lightness) { this.lightness = lightness; }
}
