// Stand-in for the maker's engine library (rs.lib.mp): a rectangle whose four corners each have a
// colour (ARGB), for gradients. Nothing is drawn.
package rs.lib.mp.pixi;

public class RectShape extends DisplayObject {
    private final int[] vertexColors = new int[4];

    public void setVertexColor(int vertex, int color) {
        vertexColors[vertex] = color;
    }

    public int getVertexColor(int vertex) {
        return vertexColors[vertex];
    }
}
