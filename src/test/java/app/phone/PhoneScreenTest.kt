/*
 * Checks the phone HUD that a WindowFixture window builds, first in portrait, then in landscape,
 * in view mode 2 and under the tutorial option. Each test finds views among the HUD container's
 * children, by type through find or by name. It then changes the window size, the moment or an
 * option, runs f.idle so the change is laid out, and checks positions and visibility.
 */
package app.phone

import app.WindowFixture
import app.ui.overlay.ForecastButton
import app.ui.overlay.LocationLabel
import app.ui.skin.IconButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObject
import widgets.TextLabel
import yo.lib.mp.model.options.GeneralOptions

/** The phone's HUD as the window makes it, at scale 1. */
@RunWith(RobolectricTestRunner::class)
class PhoneScreenTest {
    private val f = WindowFixture()
    /**
     * A getter, so each use reads the screen's container again instead of keeping the one present
     * at construction.
     */
    private val content get() = f.screen.getContainer()

    @After
    fun close() = f.close()

    /**
     * singleOrNull gives null both when no child has that type and when more than one does, so
     * assertNull here also passes for duplicates.
     */
    private inline fun <reified T : DisplayObject> find() = content.children.filterIsInstance<T>().singleOrNull()

    @Test
    fun portraitStacksTheTopLabelStripAndTimeBarAndLandscapeShowsTheLocationAndTheMoreButton() {
        val top = find<TextLabel>()!!
        val strip = f.screen.getContainer().children.first { it.name == "ForecastPanel" }
        val timeBar = f.screen.getContainer().children.first { it.name == "TimeBar" }
        // In portrait the top label sits at y 0 and is 56 high, the forecast strip starts right
        // below it at 56, and the time bar follows the strip's bottom.
        assertEquals(listOf(0f, 56f), listOf(top.y, top.height))
        assertEquals(56f, strip.y)
        assertEquals(56f + strip.height, timeBar.y)
        assertNull(find<LocationLabel>())
        assertNull(find<IconButton>())
        // The footer is a child of the screen itself, not of the container, and its y is 22 px
        // above the 1920 px bottom.
        assertEquals(1920f - 22f, f.screen.children.first { it is app.social.SocialLinkView }.y)

        var menuOpened = false
        f.win.mainMenu.openCallback = { menuOpened = true }
        // Turning the window to 1920 by 1080 hides the top label and time bar and shows the
        // location label and a more button whose right edge is 2 px in from the right.
        f.win.resize(1920f, 1080f)
        f.idle()
        assertFalse(top.isVisible)
        assertFalse(timeBar.isVisible)
        assertEquals("Oxford", find<LocationLabel>()!!.txt.text)
        val more = find<IconButton>()!!
        assertEquals(1920f - 2f, more.x + more.width)
        f.tap(more)
        assertTrue(menuOpened)
    }

    @Test
    fun viewMode2DropsTheStripAndOffersTheForecastWhileTheMomentIsNotLive() {
        f.screen.setViewMode(2)
        // 24 * 3600_000L ms is one day, so the moment leaves live time and the forecast button
        // shows.
        f.moment.setLocalTimeMs(f.moment.getLocalTimeMs() + 24 * 3600_000L)
        f.moment.apply()
        f.idle()
        assertFalse(f.screen.getContainer().children.first { it.name == "ForecastPanel" }.isVisible)
        assertTrue(find<LocationLabel>()!!.isVisible)
        val forecast = find<ForecastButton>()!!
        assertTrue(forecast.isVisible)

        f.moment.goLive()
        f.moment.apply()
        // After goLive the screen is invalidated so the forecast button's visibility is worked out
        // again on the next idle.
        f.screen.invalidate()
        f.idle()
        assertFalse(forecast.isVisible)
    }

    @Test
    fun theHudSwipesOnlyOnceTheTutorialIsComplete() {
        assertFalse(content.isSwipeEnabled())
        GeneralOptions.isTutorialComplete = true
        f.idle()
        assertTrue(content.isSwipeEnabled())
    }
}
