/*
 * Checks the HUD footer, the screen's single SocialLinkView, whose text labels are read left to
 * right. Tests swap the landscape, edit the first landscape's manifest or the location's forecast,
 * idle, then tap a label. openedUrl reports which view intent that tap started.
 */
package app.social

import android.content.Intent
import app.WindowFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.event.Event
import rs.lib.mp.ui.TextLabel
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.weather.ForecastWeather

/** The HUD's footer: the social link or the photo's credit, and the forecast provider. */
@RunWith(RobolectricTestRunner::class)
class SocialLinkViewTest {
    private val f = WindowFixture()
    private val footer = f.screen.children.filterIsInstance<SocialLinkView>().single()
    /**
     * Sorted by x, so index 0 is the left label, the link or photo credit, and index 1 is the
     * forecast provider.
     */
    private val labels get() = footer.children.filterIsInstance<TextLabel>().sortedBy { it.x }

    @After
    fun close() = f.close()

    /**
     * Takes the next activity started on the shadow application, requires it to be a view intent
     * and returns its data; null means the tap started nothing.
     */
    private fun openedUrl(): String? = shadowOf(f.activity.application).nextStartedActivity?.let {
        assertEquals(Intent.ACTION_VIEW, it.action)
        it.dataString
    }

    @Test
    fun creditsThePhotosAuthorAndOpensTheirPageAndTheProvidersPage() {
        val photo = LandscapeInfo("photo").apply {
            // Only a landscape of type "picture" puts the photo's author in place of the social
            // link.
            manifest.type = "picture"
            defaultView.manifest.photoAuthor = "Ann Lee"
            defaultView.manifest.photoUrl = "https://photos.example/ann"
        }
        f.win.gl.landscapeView.setLandscape(Landscape(photo))
        f.idle()
        assertEquals("Ann Lee", labels[0].text)
        f.tap(labels[0])
        assertEquals("https://photos.example/ann", openedUrl())

        assertEquals("Forecast: default", labels[1].text)
        f.tap(labels[1])
        // With no weather link set yet, tapping the provider label starts no activity.
        assertNull(openedUrl())
        f.win.model.location.weather.forecast.apply {
            lastResponseLongtermProviderId = "yrno"
            weatherLink = ForecastWeather.WeatherLink("https://provider.example/oxford")
        }
        // The forecast fields are changed in place, and the fixture's location change is what
        // makes the footer read them again.
        f.locationChanged()
        f.idle()
        assertEquals("Forecast: yrno", labels[1].text)
        f.tap(labels[1])
        assertEquals("https://provider.example/oxford", openedUrl())
    }

    @Test
    fun followsAChangeOfTheFirstLandscapesContent() {
        val first = f.screen.currentLandscape()
        val manifest = first.info.manifest
        val type = manifest.type
        manifest.type = "picture"
        first.info.defaultView.manifest.photoAuthor = "Bo Ek"
        // The first landscape's info belongs to the fixture's window, so its type and author are
        // put back in finally even when an assertion fails.
        try {
            first.onContentChange.dispatch(Event("content"))
            f.idle()
            assertEquals("Bo Ek", labels[0].text)
        } finally {
            manifest.type = type
            first.info.defaultView.manifest.photoAuthor = null
        }
    }

    @Test
    fun showsASocialLinkOverOtherLandscapesAndOnlyInPortraitViewMode0() {
        val link = labels[0].text
        f.tap(labels[0])
        assertEquals(true, openedUrl()!!.contains(".example"))
        assertEquals(true, link.isNotEmpty())
        // View mode 1 hides the whole footer, not just the link.
        f.screen.setViewMode(1)
        f.idle()
        assertEquals(false, footer.isVisible)
    }
}
