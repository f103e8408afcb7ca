// Stand-in for the maker's engine library (rs.lib.mp): a point in time seen in a time zone. It is
// either live (now, moving with the clock) or fixed at a GMT time. Local times are GMT plus the
// zone's offset in hours, counted in milliseconds. Changes are kept until apply() or commit(),
// which dispatch onChange once. An invalid local day or time is not taken.
package rs.lib.mp.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import time.DateUtils;

public class Moment {
    private static final long DAY_MS = 24 * 3600 * 1000L;

    public final Signal<Event> onChange = new Signal<>();
    private float timeZone;
    private boolean live = true;
    private long gmt;
    private boolean localLock;
    private boolean changed;

    public float getTimeZone() { return timeZone; }

    /** A locked moment keeps its local time when the zone changes; otherwise its GMT time stays. */
    public void setTimeZone(float timeZone) {
        if (this.timeZone == timeZone) return;
        long local = getLocalTimeMs();
        this.timeZone = timeZone;
        if (!live && localLock) gmt = local - offsetMs();
        changed = true;
    }

    public void setLocalLock(boolean localLock) {
        this.localLock = localLock;
    }

    public boolean isLive() { return live; }

    public void goLive() {
        if (live) return;
        live = true;
        changed = true;
    }

    public void setNow() { goLive(); }

    public long getGmt() {
        return live ? System.currentTimeMillis() : gmt;
    }

    public long getLocalTimeMs() { return getGmt() + offsetMs(); }

    public void setLocalTimeMs(long local) {
        if (!live && gmt == local - offsetMs()) return;
        live = false;
        gmt = local - offsetMs();
        changed = true;
    }

    /** The local time that the moment stands for, now when live. */
    public long getLocalTime() { return getLocalTimeMs(); }
    /** An invalid time leaves the moment as it is. */
    public void setLocalTime(long local) {
        if (DateUtils.INSTANCE.isNaN(local)) return;
        setLocalTimeMs(local);
    }
    public long getEffectiveTimeMs() { return getLocalTimeMs(); }

    /** The local time now, whatever the moment holds. */
    public long getLiveTimeMs() { return System.currentTimeMillis() + offsetMs(); }

    /** The start of the moment's local day. */
    public long getDayStartMs() { return Math.floorDiv(getLocalTimeMs(), DAY_MS) * DAY_MS; }
    public long getLocalDayStart() { return getDayStartMs(); }
    public long getDayStart() { return getDayStartMs(); }
    public long getLocalDay() { return getDayStartMs(); }

    /** Keeps the time of day and moves the moment to the local day that holds dayMs. */
    public void setLocalDay(long dayMs) {
        if (DateUtils.INSTANCE.isNaN(dayMs)) return;
        long timeOfDay = getLocalTimeMs() - getDayStartMs();
        setLocalTimeMs(Math.floorDiv(dayMs, DAY_MS) * DAY_MS + timeOfDay);
    }

    public boolean isToday() {
        return getDayStartMs() == Math.floorDiv(getLiveTimeMs(), DAY_MS) * DAY_MS;
    }

    /** A live moment has moved on with the clock: its listeners are told. */
    public void update() {
        changed = true;
        apply();
    }

    public void apply() {
        if (!changed) return;
        changed = false;
        onChange.dispatch(new Event("change"));
    }

    public void commit() {
        apply();
    }

    private long offsetMs() {
        return (long) (timeZone * 3600 * 1000L);
    }
}
