/*
 * Checks that FrontBackPair puts the back below the front, sizes both to its own size on validate,
 * and passes setPressed on to a front Button.
 */
package app.dayview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.Stage

@RunWith(RobolectricTestRunner::class)
class FrontBackPairTest {
    @Test
    fun stacksBackAndFrontAtItsSizeAndPassesPressedOnToPressables() {
        val front = Button()
        val back = Quad()
        val pair = FrontBackPair(front, back)
        Stage(UiManager(1f)).addChild(pair)
        pair.setSize(120f, 40f)
        pair.validate()
        // The order of children is the drawing order, so the back comes first.
        assertEquals(listOf(back, front), pair.children)
        listOf(front, back).forEach {
            assertEquals(120f, it.width)
            assertEquals(40f, it.height)
        }
        pair.setPressed(true)
        assertTrue(front.isPressed)
    }
}
