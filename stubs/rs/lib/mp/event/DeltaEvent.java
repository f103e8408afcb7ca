// Stand-in for the maker's engine library (rs.lib.mp): an event that carries what changed.
package rs.lib.mp.event;

public class DeltaEvent extends Event {
    public final Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }
}
