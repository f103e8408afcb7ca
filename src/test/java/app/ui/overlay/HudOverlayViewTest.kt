/*
 * Checks what the HUD screen does for the window. It reacts to another day through the live
 * button, shows a message bubble while the landscape's container fades, and grows a heart widget
 * that removes itself. It can also be covered by a game or a touch blocker. Time moves with
 * f.advance and f.idle, so each assertion reads the state after those ticks.
 */
package app.ui.overlay

import app.WindowFixture
import app.home2.HeartWidget
import app.parallax.SpeechBubble
import game.GameView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.Sprite

/** What the HUD (HudOverlayView) does for the window, on the phone's HUD. */
@RunWith(RobolectricTestRunner::class)
class HudOverlayViewTest {
    private val f = WindowFixture()
    private val hud = f.screen

    @After
    fun close() = f.close()


    @Test
    fun anotherDayReachesTheControllers() {
        assertFalse(hud.liveButtonController.button.isVisible)
        f.moment.setLocalTimeMs(f.moment.getLocalTimeMs() + 24 * 3600_000L)
        f.moment.apply()
        f.idle()
        // A day ahead of live gives day index 1 and shows the live button; tapping it goes live,
        // resets the index to 0 and hides the button.
        assertEquals(1, hud.getDayIndex())
        assertTrue(hud.liveButtonController.button.isVisible)

        f.tap(hud.liveButtonController.button)
        assertTrue(f.moment.isLive())
        assertEquals(0, hud.getDayIndex())
        assertFalse(hud.liveButtonController.button.isVisible)
    }

    @Test
    fun aMessageShowsInABubbleWhileTheLandscapeOverlayFadesOutAndBack() {
        val overlay = f.win.gl.landscapeView.getLandscape().mainView().getContainer()
        hud.showMessage("Thank you!")
        val bubble = hud.children.filterIsInstance<SpeechBubble>().single()
        assertEquals("Thank you!", bubble.textField().text)
        // While the bubble is up the HUD takes clicks. The bubble is gone by 4 s, and the
        // container, at alpha 0 after 1 s, is back to 1 by 6 s.
        assertTrue(hud.hasClicks())
        f.advance(1_000)
        assertEquals(0f, overlay.alpha, 0.01f)

        f.advance(3_000)
        assertTrue(hud.children.none { it is SpeechBubble })
        assertFalse(hud.hasClicks())
        f.advance(2_000)
        assertEquals(1f, overlay.alpha, 0.01f)
    }

    @Test
    fun theHeartsRiseInABoxAtLeast200High() {
        val widget = hud.createHeartWidget()
        assertEquals(hud.width, widget.width)
        assertTrue(widget.height >= 200f)
        hud.addChild(widget)
        assertEquals(7, widget.children.filterIsInstance<Sprite>().size)
        // The ticker is started by hand so the hearts move during advance; by 6.1 s the widget has
        // left its parent.
        hud.engine().ticker().start()
        f.advance(6_100)
        assertNull(widget.parent)
    }

    @Test
    fun aGameCoversTheHudAndTheTouchBlockerSitsOverTheStatusBar() {
        val game = GameView()
        hud.addGame(game)
        f.idle()
        assertEquals(listOf(0f, 0f, 1080f, 1920f), listOf(game.x, game.y, game.width, game.height))
        hud.removeGame()
        assertNull(game.parent)

        hud.setTouchEnabled(true)
        f.idle()
        val blocker = hud.children.filterIsInstance<ColorBox>().single()
        // The blocker sits right above the status bar in child order, at half alpha over the full
        // 1080 by 1920 screen.
        assertEquals(hud.children.indexOf(hud.statusBar()) + 1, hud.children.indexOf(blocker))
        assertEquals(listOf(0.5f, 1080f, 1920f), listOf(blocker.alpha, blocker.width, blocker.height))
        hud.setTouchEnabled(false)
        assertTrue(hud.children.none { it is ColorBox })
    }
}
