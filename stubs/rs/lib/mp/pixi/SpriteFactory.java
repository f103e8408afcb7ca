// Stand-in for the maker's engine library (rs.lib.mp): makes sprites of one sprite's texture.
package rs.lib.mp.pixi;

public class SpriteFactory {
    private final Sprite prototype;

    public SpriteFactory(Sprite prototype) {
        this.prototype = prototype;
    }

    public Sprite create() {
        return new Sprite(prototype.getTexture());
    }

    public void dispose() {
    }
}
