// Stand-in for the maker's engine library (rs.lib.mp): edits of 4x5 colour matrices.
package rs.lib.mp.color;

public final class ColorTransformUtil {
    private ColorTransformUtil() {
    }

    /** Scales the red, green and blue of the matrix by brightness. */
    public static void setBrightness(float[] matrix, float brightness) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++) matrix[row * 5 + col] = col == row ? brightness : 0f;
        }
    }

    /** Tints to the colour (RGB) with the alpha. */
    public static void setColor(float[] matrix, int color, float alpha) {
        java.util.Arrays.fill(matrix, 0f);
        matrix[4] = ((color >> 16) & 0xFF) / 255f;
        matrix[9] = ((color >> 8) & 0xFF) / 255f;
        matrix[14] = (color & 0xFF) / 255f;
        matrix[18] = alpha;
    }
}
