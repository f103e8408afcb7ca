// Stand-in for the maker's engine library (rs.lib.mp): a text of a display tree, a line per node
// (its class, name, place, size and whether it shows), children indented under their parent.
package rs.lib.mp.pixi;

public final class SpriteTreeDumper {
    private SpriteTreeDumper() {
    }

    public static String dump(DisplayObject root) {
        StringBuilder text = new StringBuilder();
        dump(root, "", text);
        return text.toString();
    }

    private static void dump(DisplayObject o, String indent, StringBuilder text) {
        text.append(indent).append(o.getClass().getSimpleName());
        if (o.getName() != null) text.append(" \"").append(o.getName()).append('"');
        text.append(String.format(java.util.Locale.ROOT, " x=%.0f y=%.0f w=%.0f h=%.0f", o.getX(), o.getY(), o.getWidth(), o.getHeight()));
        if (!o.isVisible()) text.append(" hidden");
        if (o instanceof text.TextLabel) text.append(" '").append(((text.TextLabel) o).getText()).append('\'');
        text.append('\n');
        if (o instanceof Container) {
            for (DisplayObject child : ((Container) o).getChildren()) dump(child, indent + "  ", text);
        }
    }
}
