// Stand-in for the maker's engine library (rs.lib.mp): the base of the events that signals carry.
package rs.lib.mp.event;

public class Event {
    public final String type;
    /** Set by a listener that handled the event. */
    public boolean consumed;

    public Event(String type) {
        this.type = type;
    }
}
