// Stand-in for the maker's engine library (rs.lib.mp): a filled rectangle of its own size and colour.
package rs.lib.mp.pixi;

public class Quad extends DisplayObject {
}
