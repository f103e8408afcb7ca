/*
 * Checks the font sizes, skins, colours and touch area that AndroidYoTheme gives controls on a
 * YoStage at UI scale 2. The stage's colours are set before the theme is created, because the
 * asserts expect those colours in the skins. Each control is added and the stage validated before
 * it is read, since validation is when the theme dresses a control. Further tests show that a
 * style name or a control class picks a different result, and that font sizes follow the
 * screen-size qualifiers.
 */
package app.ui.skin

import controls.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.ColoredSkin
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite
import widgets.TextLabel
import yo.gl.AndroidYoTheme
import yo.lib.mp.gl.core.YoStage

/** The app's theme (a BaseUiSkin) on the app's stage, at UI scale 2. */
@RunWith(RobolectricTestRunner::class)
class BaseUiSkinTest {
    private val stage = YoStage(UiManager(2f)).apply {
        uiManager.setColor("backgroundColor", 0x102030)
        uiManager.setColor("darkBackgroundColor", 0x010203)
        uiManager.setColor("focusColor", 0xFF8800)
        uiManager.setTheme(AndroidYoTheme(uiManager))
    }

    /**
     * Adds the control and validates the stage, so the theme has dressed the control before the
     * caller reads it.
     */
    private fun <T : DisplayObject> onStage(control: T): T = control.also {
        stage.addChild(it)
        stage.validate()
    }

    /**
     * The tint colour sits on the first child of a ColoredSkin; the cast throws if the skin is of
     * any other kind.
     */
    private fun DisplayObject.tint() = (this as ColoredSkin).getChildAt(0)

    @Test
    fun fontStylesFollowTheScreenSizeClass() {
        // Sets Robolectric's resource qualifiers, then builds a new theme, so the sizes read
        // reflect those qualifiers.
        fun sizes(qualifiers: String): List<Float> {
            RuntimeEnvironment.setQualifiers(qualifiers)
            val theme = AndroidYoTheme(stage.uiManager)
            return listOf(theme.getDefaultFontStyle(), theme.getMediumFontStyle(), theme.getSmallFontStyle()).map { it.size }
        }
        // The small size class gives smaller fonts than normal; normal and large share the same
        // sizes.
        assertEquals(listOf(30f, 36f, 24f), sizes("small"))
        assertEquals(listOf(34f, 42f, 36f), sizes("normal"))
        assertEquals(listOf(34f, 42f, 36f), sizes("large"))
    }

    @Test
    fun aButtonGetsTheBackgroundSkinThatDarkensWhilePressedAndATouchAreaOf44() {
        val button = onStage(Button())
        assertEquals(34f, button.getLabel().getFontStyle().size)
        assertEquals(66f, button.width)
        // 66 is the laid-out size of an empty button at scale 2.
        assertEquals(66f, button.height)
        // A touch area of 44 × 2 = 88 centred on the 66-unit button reaches 11 past each edge, so
        // -10 hits and -12 misses.
        assertTrue(button.hitTest(-10f, -10f))
        assertFalse(button.hitTest(-12f, 0f))

        val tint = button.getDefaultSkin().tint()
        assertEquals(0x102030, tint.color)
        // Pressing changes the same tint child from the background colour to the dark background
        // colour.
        button.setPressed(true)
        assertEquals(0x010203, tint.color)
    }

    @Test
    fun styleNamesAndControlClassesPickTheirOwnInitializers() {
        val transparent = onStage(Button().apply { name = "yo-transparent-button" })
        // The transparent style hides the default skin with alpha 0, yet its focused skin still
        // takes the focus colour after a validate.
        assertEquals(0f, transparent.getDefaultSkin().alpha)
        transparent.setFocused(true)
        stage.validate()
        assertEquals(0xFF8800, transparent.getFocusedSkin().tint().color)

        // SkinnedButton gets the medium font size, and Slider gets a default skin with alpha 0.
        assertEquals(42f, onStage(SkinnedButton()).getLabel().getFontStyle().size)
        assertEquals(0f, onStage(Slider()).getDefaultSkin().alpha)

        val label = onStage(TextLabel(null))
        // A TextLabel's first child carries a skin tinted with the dark background colour.
        assertEquals(0x010203, label.getChildAt(0).tint().color)

        val icons = onStage(IconButton()).children.filterIsInstance<Sprite>().map { it.texture.name }
        // An IconButton holds two sprites in this order: the container, then the refresh icon.
        assertEquals(listOf("ic_circle_container_24dp", "ic_refresh_white_24dp"), icons)
    }
}
