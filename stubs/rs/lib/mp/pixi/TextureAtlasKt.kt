// Stand-in for the maker's engine library (rs.lib.mp): a sprite of a named atlas region.
package rs.lib.mp.pixi

fun TextureAtlas.getSprite(name: String): Sprite = Sprite(getTexture(name))
