// Stand-in for the maker's UI toolkit: makes text labels of a font style.
package text;

import layout.AnchorConstraint;

public final class TextFieldFactory {
    private TextFieldFactory() {
    }

    public static TextLabel create(AnchorConstraint fontStyle) {
        return new TextLabel(fontStyle);
    }
}
