// Stand-in for the maker's UI toolkit: makes text labels of a font style, by default the theme's.
package text;

import layout.AnchorConstraint;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.Theme;
import rs.lib.mp.gl.ui.UiManager;

public final class TextFieldFactory {
    private final UiManager uiManager;

    public TextFieldFactory(UiManager uiManager) {
        this.uiManager = uiManager;
    }

    /** The theme's default font style. */
    public AnchorConstraint getFont() {
        Theme theme = uiManager.getTheme();
        return theme != null && theme.getDefaultFontStyle() != null ? theme.getDefaultFontStyle() : Button.DEFAULT_FONT_STYLE;
    }

    /** A font of the style that may be given its own colour. */
    public static AnchorConstraint createFont(AnchorConstraint fontStyle) {
        AnchorConstraint font = new AnchorConstraint(fontStyle.fontFamily, fontStyle.size);
        font.setColor(fontStyle.getColor());
        return font;
    }

    public static TextLabel create(AnchorConstraint fontStyle) {
        return new TextLabel(fontStyle);
    }

    public static TextLabel create(FontManager fontManager, AnchorConstraint fontStyle) {
        return new TextLabel(fontStyle);
    }
}
