// Stand-in for the maker's engine library (rs.lib.mp): a display object that shows a pressed state.
package rs.lib.mp.gl.ui;

public interface Pressable {
    void setPressed(boolean pressed);
}
