package yo.activity

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.home2.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import core.ErrorReporter
import platform.AppContextProvider
import session.AppSession
import yo.app.R
import app.phone.PhoneScreen
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** The screen turns the diagnostic tags off; the other tests read them. */
    @After
    fun enableDiagnostics() = ErrorReporter.setEnabled(true)

    private fun start(beforeLoad: (MainFragment) -> Unit = {}): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        val fragment = activity.fragment()
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) = beforeLoad(fragment)
        }, false)
        controller.start().postCreate(null).resume().visible()
        // the saved locations are read off the main thread
        repeat(400) {
            if (fragment.isAdded && fragment.view != null && fragment.isInitialized() && !fragment.win.isGlReady) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.fragment() = supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment

    private fun MainFragment.isInitialized() = runCatching { win }.isSuccess

    @Test
    fun startsToAppReadyWithTheHudAndTheOverflowMenu_behindTheRefusedLicence() {
        val activity = start()
        val fragment = activity.fragment()
        assertTrue(fragment.win.isGlReady)
        val hud = fragment.win.gl.hud
        assertTrue(hud is PhoneScreen)
        assertNotNull(hud.stage)
        // the Play store build checks the licence; the licence server refuses, which finishes the activity
        assertTrue(activity.isFinishing)

        fragment.overflowMenuController.open()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        assertTrue(list.adapter.count > 3)
    }

    @Test
    fun splashShowsAndFades() {
        var shownVisibility = -1
        val activity = start { fragment ->
            assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.splash_view).visibility)
            fragment.win.onShowSplash.add { shownVisibility = fragment.requireView().findViewById<View>(R.id.splash_view).visibility }
        }
        assertEquals(View.VISIBLE, shownVisibility)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, activity.fragment().requireView().findViewById<View>(R.id.splash_view).visibility)
    }

    @Test
    fun startupErrorsShowTheirDialogInsteadOfTheScreen() {
        AppSession.geti().poorAndroidException = IllegalStateException("no system service")
        try {
            val fragment = start().fragment()
            assertEquals("YoWindow cannot be launched", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
            assertTrue(!fragment.isInitialized())
        } finally {
            AppSession.geti().poorAndroidException = null
        }
        AppContextProvider.missingResourceName = "landscape atlas"
        try {
            val fragment = start().fragment()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertTrue(dialog.isShowing)
            assertTrue(!fragment.isInitialized())
        } finally {
            AppContextProvider.missingResourceName = null
        }
    }
}
