// Stand-in for the maker's UI toolkit: a line of text. No glyphs are drawn; its size follows the
// text and the font size, at an average advance of 0.55 of the size per character.
package text;

import layout.AnchorConstraint;
import rs.lib.mp.gl.display.DropShadow;
import rs.lib.mp.pixi.DisplayObject;

public class TextLabel extends DisplayObject {
    private static final float ADVANCE = 0.55f;
    private static final float LINE_HEIGHT = 1.2f;

    private AnchorConstraint fontStyle;
    private String text = "";
    private DropShadow shadow;
    private float maxWidth = Float.NaN;

    public TextLabel(AnchorConstraint fontStyle) {
        this.fontStyle = fontStyle;
    }

    public DropShadow getShadow() { return shadow; }
    public void setShadow(DropShadow shadow) { this.shadow = shadow; }

    public AnchorConstraint getFontStyle() { return fontStyle; }
    public void setFontStyle(AnchorConstraint fontStyle) { this.fontStyle = fontStyle; }
    public void setStyle(AnchorConstraint fontStyle) { setFontStyle(fontStyle); }

    /** Longer text wraps into lines of this width. */
    public void setMaxWidth(float maxWidth) { this.maxWidth = maxWidth; }

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    private float lineWidth() {
        return text.length() * fontStyle.size * ADVANCE;
    }

    @Override
    public float getWidth() {
        return Float.isNaN(maxWidth) ? lineWidth() : Math.min(maxWidth, lineWidth());
    }

    @Override
    public float getHeight() {
        int lines = Float.isNaN(maxWidth) || maxWidth <= 0 ? 1 : Math.max(1, (int) Math.ceil(lineWidth() / maxWidth));
        return lines * fontStyle.size * LINE_HEIGHT;
    }
}
