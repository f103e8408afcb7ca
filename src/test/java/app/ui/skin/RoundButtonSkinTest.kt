/*
 * Checks RoundButtonSkin set as the theme of a YoStage at UI scale 2. A plain Button and a
 * SkinnedButton both get the medium font and an 84-wide skin tinted one set colour at alpha 0.8.
 * When pressed, only the plain button's tint fades to 0.4.
 */
package app.ui.skin

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.ColoredSkin
import rs.lib.mp.gl.ui.UiManager
import yo.lib.mp.gl.core.YoStage

@RunWith(RobolectricTestRunner::class)
class RoundButtonSkinTest {
    private val stage = YoStage(UiManager(2f)).apply { uiManager.setTheme(RoundButtonSkin(uiManager)) }

    /**
     * Adding the button and validating the stage is when the theme is applied.
     */
    private fun dressed(button: Button) = button.also {
        stage.addChild(it)
        stage.validate()
    }

    @Test
    fun buttonsGetTheMediumFontOnABlueRoundRectThatFadesWhilePressed() {
        // The loop checks the look that both button classes share while unpressed.
        for (button in listOf(dressed(Button()), dressed(SkinnedButton()))) {
            assertEquals(42f, button.getLabel().getFontStyle().size)
            assertEquals(84f, button.width)
            val tint = (button.getDefaultSkin() as ColoredSkin).getChildAt(0)
            assertEquals(0x4876A5, tint.color)
            assertEquals(0.8f, tint.alpha)
        }
        val button = dressed(Button())
        button.setPressed(true)
        assertEquals(0.4f, (button.getDefaultSkin() as ColoredSkin).getChildAt(0).alpha)
        val skinned = dressed(SkinnedButton())
        skinned.setPressed(true)
        // A pressed SkinnedButton keeps alpha 0.8, unlike the plain Button above.
        assertEquals(0.8f, (skinned.getDefaultSkin() as ColoredSkin).getChildAt(0).alpha)
    }
}
