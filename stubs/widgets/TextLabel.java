// Stand-in for the maker's UI toolkit: the theme's label control, which the theme dresses (its
// background, padding and font) when it reaches the stage; plain label controls keep their own.
package widgets;

public class TextLabel extends rs.lib.mp.ui.TextLabel {
    public TextLabel(Object renderer) {
        super(renderer);
    }
}
