package yo.lib.mp.model.yodata;

/**
 * A number of the weather data; NaN when unknown.
 */
public class YoNumber {
    private float value = Float.NaN;

    public float getValue() {
        return value;
    }

    public void setNumber(float value) {
        this.value = value;
    }

    /** Moves the value towards the target by the progress, from 0 (stays) to 1 (reaches it). */
    public void interpolate(float target, float progress) {
        // E.g. value 10, target 20 and progress 0.25 give 12.5; a NaN value stays NaN.
        value += (target - value) * progress;
    }
}
