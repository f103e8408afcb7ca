/*
 * Holds one forecast interval: its start and end times and its weather, fixed when it is built,
 * plus a link to another interval.
 */
package yo.lib.mp.model.weather;

/**
 * The weather from start to end, both GMT times in milliseconds.
 */
public class WeatherInterval {
    private final long start;
    private final long end;
    private final MomentWeather weather;
    /**
     * This is the only field that can change, and it stays null until setNext is called.
     */
    private WeatherInterval next;

    public WeatherInterval(long start, long end, MomentWeather weather) {
        this.start = start;
        this.end = end;
        this.weather = weather;
    }

    public long getStart() { return start; }
    public long getEnd() { return end; }
    public MomentWeather getWeather() { return weather; }
    public WeatherInterval getNext() { return next; }
    public void setNext(WeatherInterval next) { this.next = next; }
}
