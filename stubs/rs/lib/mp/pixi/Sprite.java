// Stand-in for the maker's engine library (rs.lib.mp): an image node; its size is its texture's,
// scaled.
package rs.lib.mp.pixi;

public class Sprite extends DisplayObject {
    private final Texture texture;

    public Sprite(Texture texture) {
        this.texture = texture;
    }

    /** The flag tells the renderer to smooth the texture; nothing is drawn, so it is not kept. */
    public Sprite(Texture texture, boolean smooth) {
        this(texture);
    }

    public Texture getTexture() {
        return texture;
    }

    @Override
    public float getWidth() {
        return texture.width * getScaleX();
    }

    @Override
    public float getHeight() {
        return texture.height * getScaleY();
    }

    @Override
    public void setSize(float width, float height) {
        if (!Float.isNaN(width)) setScaleX(width / texture.width);
        if (!Float.isNaN(height)) setScaleY(height / texture.height);
    }
}
