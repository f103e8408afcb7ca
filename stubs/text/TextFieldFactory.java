// Stand-in for the maker's UI toolkit: makes text labels of a font style.
package text;

import layout.AnchorConstraint;
import text.FontManager;

public final class TextFieldFactory {
    private TextFieldFactory() {
    }

    public static TextLabel create(AnchorConstraint fontStyle) {
        return new TextLabel(fontStyle);
    }

    public static TextLabel create(FontManager fontManager, AnchorConstraint fontStyle) {
        return new TextLabel(fontStyle);
    }
}
