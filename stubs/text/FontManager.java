// Stand-in for the maker's UI toolkit: the stage's fonts. No font files are loaded; text is
// measured from the font size alone.
package text;

public class FontManager {
}
