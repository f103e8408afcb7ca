// Stand-in for the maker's engine library (rs.lib.mp): a box of one colour.
package rs.lib.mp.pixi;

public class ColorBox extends Quad {
}
