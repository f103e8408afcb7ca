/*
 * Checks the restore-view button controller over the landscape view. Moving the landscape shows
 * it, it hides ten seconds after the move ends, and a tap resets the camera to its default
 * transform and clears the saved one. shown changes at once, while the view's visibility follows
 * within 600 ms.
 */
package app.ui.overlay

import app.WindowFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.gl.landscape.core.Camera

/** The HUD's restore-view button over a landscape the user moves. */
@RunWith(RobolectricTestRunner::class)
class RestoreViewButtonTest {
    private val f = WindowFixture()
    private val controller = f.screen.restoreLandscapeViewButtonController
    private val landscapeView = f.win.gl.landscapeView
    private val transform = landscapeView.getTransformController()

    @After
    fun close() = f.close()


    @Test
    fun appearsWhileTheLandscapeMovesAndTenSecondsAfterAndItsTapRestoresTheView() {
        assertFalse(controller.shown)
        transform.setTransforming(true)
        f.idle()
        assertTrue(controller.shown)
        f.advance(600)
        assertTrue(controller.view.isVisible)
        assertEquals(1080f - 2f, controller.view.x + controller.view.width, 1f)

        transform.setTransforming(false)
        // Nine seconds after the move stops the button is still shown; by 10.1 s it is not.
        f.advance(9_000)
        assertTrue(controller.shown)
        f.advance(1_100)
        assertFalse(controller.shown)
        f.advance(600)
        assertFalse(controller.view.isVisible)

        landscapeView.getCamera().setTransform(Camera.Transform(10f, 0f, 2f), 0f)
        val info = landscapeView.getLandscape().getMainInfo()
        // A moved camera whose transform is saved for orientation 1 gives the tap something to
        // undo.
        info.getOrientationInfo(1).transform = landscapeView.getCamera().getTransform()
        transform.setTransforming(true)
        transform.setTransforming(false)
        f.advance(600)
        f.tap(controller.view)
        assertSame(landscapeView.getCamera().getDefaultTransform(), landscapeView.getCamera().getTransform())
        assertNull(info.getOrientationInfo(1).transform)
        assertFalse(controller.shown)
    }
}
