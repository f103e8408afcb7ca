/*
 * Starts MainActivity through AppStart and checks the paths a start can take. A normal start
 * reaches GL-ready with the phone HUD and an overflow menu, and the splash view shows and then
 * fades. A startup error shows its dialog and no window is created. Each error case sets its fault
 * on shared state before AppStart and clears it in finally, so later starts run normally.
 */
package yo.activity

import android.view.View
import android.widget.ListView
import app.phone.PhoneScreen
import core.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import platform.AppContextProvider
import session.AppSession
import yo.app.R
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** The screen turns the diagnostic tags off; the other tests read them. */
    @After
    fun enableDiagnostics() = ErrorReporter.setEnabled(true)

    @Test
    fun startsToAppReadyWithTheHudAndTheOverflowMenu_behindTheRefusedLicence() {
        val app = AppStart()
        val fragment = app.fragment
        assertTrue(fragment.win.isGlReady)
        val hud = fragment.win.gl.hud
        assertTrue(hud is PhoneScreen)
        assertNotNull(hud.stage)
        // the Play store build checks the licence; the licence server refuses, which finishes the activity
        assertTrue(app.activity.isFinishing)

        // Opening the menu shows a popup window whose list holds more than three entries.
        fragment.overflowMenuController.open()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        assertTrue(list.adapter.count > 3)
    }

    @Test
    fun splashShowsAndFades() {
        var shownVisibility = -1
        // beforeLoad runs when the fragment's view is created: the splash is still gone at that
        // point, and a listener on onShowSplash records the splash's visibility when it is shown.
        val app = AppStart(beforeLoad = { fragment ->
            assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.splash_view).visibility)
            fragment.win.onShowSplash.add { shownVisibility = fragment.requireView().findViewById<View>(R.id.splash_view).visibility }
        })
        assertEquals(View.VISIBLE, shownVisibility)
        // 1500 ms of looper time lets the fade finish.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, app.fragment.requireView().findViewById<View>(R.id.splash_view).visibility)
    }

    @Test
    fun startupErrorsShowTheirDialogInsteadOfTheScreen() {
        // With poorAndroidException set, the start shows the error dialog with its title and
        // creates no window.
        AppSession.geti().poorAndroidException = IllegalStateException("no system service")
        try {
            val app = AppStart()
            assertEquals("YoWindow cannot be launched", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
            assertFalse(app.hasWindow())
        } finally {
            AppSession.geti().poorAndroidException = null
        }
        // A missing resource name also stops the start; here an appcompat AlertDialog is shown and
        // no window is created.
        AppContextProvider.missingResourceName = "landscape atlas"
        try {
            val app = AppStart()
            assertTrue((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).isShowing)
            assertFalse(app.hasWindow())
        } finally {
            AppContextProvider.missingResourceName = null
        }
    }
}
