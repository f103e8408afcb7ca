/*
 * Exercises the egg hunt's badge in the HUD's badge row. The badge appears only once the hunt is
 * enabled, and its label counts the eggs still missing in the landscapes registered in init.
 * Finding an egg lowers the count and posts a toast that names the landscape where the next egg
 * is. After enough idle time an idea indicator appears, and tapping the badge repeats the hint.
 * Finding the last egg completes the hunt, starts a trial and hides the count, and a tap after
 * that opens a play-again dialog. The landscapes are registered and the village set before any
 * test runs, so the counts and hints refer to them.
 */
package badge

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.WindowFixture
import app.ui.overlay.HudOverlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import text.TextLabel
import time.DateUtils
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/** The egg hunt's badge in the HUD's badge row, over the village landscape; two eggs hide on the shore. */
@RunWith(RobolectricTestRunner::class)
class EggHuntBadgeTest {
    private val f = WindowFixture()
    private val eggs = f.win.gl.features.eggHunt
    private val row = (f.hud as HudOverlayView).eventBox

    init {
        // The two manifests give 1 + 2 = 3 eggs, which is the first count the badge shows.
        val village = LandscapeInfo("village").apply { manifest.name = "Village"; manifest.eggCount = 1 }
        LandscapeInfoCollection.put(village)
        LandscapeInfoCollection.put(LandscapeInfo("shore").apply { manifest.name = "Shore"; manifest.eggCount = 2 })
        f.win.gl.landscapeView.setLandscape(Landscape(village))
        f.idle()
    }

    private fun badge() = row.children.filterIsInstance<EggHuntBadge>().singleOrNull()

    /**
     * The text of the count label, or null while the label is hidden.
     */
    private fun count() = badge()!!.children.filterIsInstance<TextLabel>().single().let { if (it.isVisible) it.text else null }

    /**
     * The newest text on the HUD's toast host, or null once no toast is left.
     */
    private fun toast() = f.hud.getToastHost().children.filterIsInstance<TextLabel>().lastOrNull()?.text


    private fun tapBadge() {
        // A point 2 units inside the badge's top-left corner, turned into stage coordinates in
        // place.
        val p = Point(2f, 2f).also { badge()!!.localToGlobal(it, it) }
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y))
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y))
        f.idle()
    }

    @Test
    fun countsTheMissingEggsHintsWhereTheNextHidesAndShowsTheIdeaAfterHalfAMinute() {
        assertNull(badge())
        eggs.setEnabled(true)
        f.idle()
        assertEquals("3", count())

        // Finding the village's only egg leaves the two on the shore, so the hint names that
        // landscape.
        eggs.found(eggs.findNextMissingEgg("village")!!)
        f.idle()
        assertEquals("2", count())
        assertEquals("Look for eggs in Shore landscape", toast())

        val idea = badge()!!.ideaIndicatorController.view
        // 29 s after the find, the idea indicator is still hidden; it shows once 30 s have passed.
        f.advance(29_000)
        assertFalse(idea.isVisible)
        f.advance(1_000)
        assertTrue(idea.isVisible)

        // Four more seconds clear the toast, so the toast after the tap is a new one.
        f.advance(4_000)
        assertNull(toast())
        tapBadge()
        assertEquals("Look for eggs in Shore landscape", toast())
    }

    @Test
    fun theLastEggCompletesTheHuntAndATapThenOffersToPlayAgain() {
        var completed = false
        f.win.callbacks.onEggHuntComplete = { completed = true }
        eggs.setEnabled(true)
        f.idle()
        // The trial is discarded first, so the trial checked below can only come from completing
        // the hunt.
        YoModel.licenseManager.discardTrial()
        f.advance(1_000)
        // Three finds cover all three eggs and complete the hunt.
        repeat(3) { eggs.found(eggs.findNextMissingEgg("shore")!!) }
        f.idle()
        assertTrue(completed)
        // trialStartMs equals the current time, so the trial started at completion.
        assertEquals(DateUtils.currentTimeMillis(), YoModel.licenseManager.trialStartMs)
        assertTrue(YoModel.licenseManager.isTrial)
        assertNull(count())

        tapBadge()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Play again?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Accepting the dialog restarts the hunt with all three eggs missing again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        f.idle()
        assertEquals("3", count())
        // the other tests' user is not on trial
        YoModel.licenseManager.discardTrial()
    }
}
