// Stand-in for the maker's engine library (rs.lib.mp): an error that a task ends with.
package rs.lib.mp;

public class RsError {
    public final String id;
    public final String message;

    public RsError(String id, String message) {
        this.id = id;
        this.message = message;
    }
}
