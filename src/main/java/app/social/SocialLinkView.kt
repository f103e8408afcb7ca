package app.social

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.ui.overlay.HudOverlayView
import core.Clock
import core.Log
import device.DeviceInfo as DisplayInfo
import layout.AnchorConstraint
import text.TextFieldFactory as TextFactory
import platform.AppContextProvider
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.UiControl as GlUiComponent
import rs.lib.mp.pixi.RectShape
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.ui.TextLabel
import locale.Settings
import web.UrlOpener
import yo.lib.mp.gl.landscape.core.Landscape as GlLandscape
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherUtil

class SocialLinkView(private val screen: HudOverlayView) : GlUiComponent() {
    /**
     * Must be assigned before doInit runs, because both labels build their fonts from it and
     * reading an unset lateinit throws.
     */
    lateinit var fontStyle: AnchorConstraint
    private lateinit var leftLabel: TextLabel
    private lateinit var providerLabel: TextLabel
    private lateinit var location: Location
    private lateinit var landscape: GlLandscape
    /**
     * Set once in doInit by the random pick and kept for the life of the view, so the chosen link
     * stays the same across layouts.
     */
    private var socialName: String? = null
    private var socialUrl: String? = null
    private var highlighted = false
    private var backgroundShape: RectShape? = null
    /**
     * Rebuilt on every doLayout, either the picked social URL or a photo URL, and read by the left
     * tap listener to decide what to open.
     */
    private var displayUrl: String? = null
    private var padding = 0

    /**
     * Removes the same listener instances that doInit added; the listeners are vals, so identity
     * matches. This relies on doInit having run, since the lateinit location and landscape are
     * read here.
     */
    override fun doDispose() {
        screen.landscapeHolder.controller.onLandscapeChange.remove(landscapeListener)
        leftLabel.onMotion.remove(leftTapListener)
        location.onChange.remove(locationListener)
        landscape.onContentChange.remove(invalidateListener)
    }

    override fun doInit() {
        location = screen.model.locationManager.location
        location.onChange.add(locationListener)
        val landscapeController = screen.landscapeHolder.controller
        landscapeController.onLandscapeChange.add(landscapeListener)
        landscape = landscapeController.landscape
        // The landscape reference is kept so landscapeListener can later detach invalidateListener
        // from this exact object when the landscape is swapped.
        landscape.onContentChange.add(invalidateListener)

        var socialName: String?= null
        var socialUrl: String? = null
        // Pick one of the social links at random; Russian locales prefer VK
        val rand = Math.random()
        val isRu = Settings.getLanguage(Settings.getLocale()) == "ru"
        // Outside Russian locales, rand splits into five equal bands of 0.2, so rand 0.5 gives the
        // third entry and 0.85 falls to else. In a Russian locale a second, separate random draw
        // below 0.5 picks the first entry; otherwise every !isRu branch fails and the else link is
        // used.
        when {
            isRu && Math.random() < 0.5 -> {
                socialName = "ВКонтакте/SkyApp"
                socialUrl = "http://vk.example/skyapp"
            }
            rand < 0.2 && !isRu -> {
                socialName = "Reddit/SkyApp"
                socialUrl = "https://www.reddit.example/r/SkyApp"
            }
            rand < 0.4 && !isRu -> {
                socialName = "Instagram/SkyApp"
                socialUrl = if (isRu) "http://instagram.example/skyapp.ru" else "http://instagram.example/skyapp"
            }
            rand < 0.6 && !isRu -> {
                socialName = "facebook/SkyApp"
                socialUrl = "http://facebook.example/skyapp"
            }
            rand < 0.8 && !isRu -> {
                socialName = "Twitter/@SkyApp"
                socialUrl = "http://twitter.example/skyapp"
            }
            else -> {
                socialName = "SkyApp.example"
                socialUrl = "http://skyapp.example?ref=android"
            }
        }
        this.socialName = socialName
        this.socialUrl = socialUrl
        val uiScale = requireStage().uiManager.scale
        val color = textColor()
        // With uiScale 1.5 this gives 3, the inset used on the left of leftLabel and the right of
        // providerLabel.
        padding = (2 * uiScale).toInt()
        val leftFont = TextFactory.createFont(fontStyle)
        leftFont.setColor(color)
        leftLabel = TextLabel(null, leftFont)
        addChild(leftLabel)
        leftLabel.apply {
            setInteractive(true)
            name = "socialLink"
            buttonMode = true
            minTouchHeight = 44 * uiScale
            // Both labels get a minimum touch height of 44 scaled units, so a short text line
            // still offers a usable tap target.
            onMotion.add(leftTapListener)
        }
        val providerFont = TextFactory.createFont(fontStyle)
        providerFont.setColor(color)
        providerLabel = TextLabel(null, providerFont)
        addChild(providerLabel)
        providerLabel.apply {
            setInteractive(true)
            buttonMode = true
            minTouchHeight = 44 * uiScale
            onMotion.add(providerTapListener)
        }
    }

    override fun doLayout() {
        // The background is created lazily and inserted at index 0 so it draws behind both labels.
        // When not highlighted it is only detached, and the instance is kept for reuse.
        if (highlighted) {
            getBackgroundShape().apply {
                if (parent == null) {
                    this@SocialLinkView.addChildAt(this, 0)
                }
                setX(0f)
                setY(0f)
                setSize(this@SocialLinkView.width, this@SocialLinkView.height)
            }
        } else {
            backgroundShape?.parent?.removeChild(backgroundShape!!)
        }
        val uiScale = requireStage().uiManager.scale
        var yOffset = 0f
        // When the device does not centre text vertically, both labels are pushed down by 2 scaled
        // units.
        if (!DisplayInfo.isTextCentered()) {
            yOffset = 2 * uiScale
        }
        leftLabel.apply {
            var label = socialName
            displayUrl = socialUrl
            val landscape = screen.currentLandscape()
            // A landscape without info is treated as a broken state and throws with its disposed
            // and initialised flags for diagnosis.
            val landscapeInfo = landscape.info ?: throw RuntimeException("landscapeInfo is null, landscape=${landscape}, landscape.isDisposed()=${landscape.isDisposed}, landscape.isInitialised()=${landscape.isInitialised}")
            // Picture landscapes credit the photo author instead of the social link
            if (landscapeInfo.manifest.type == "picture") {
                val manifest = landscape.view.viewInfo.manifest
                val photoAuthor = manifest.photoAuthor
                // If the manifest has no author, the social name and URL chosen in doInit stay in
                // place even for picture landscapes.
                if (photoAuthor != null) {
                    displayUrl = manifest.photoUrl
                    label = photoAuthor
                }
            }
            text = label
            apply()
            setX(Math.floor(padding.toDouble()).toFloat())
            // Centres the label vertically. For a view height of 40, a label height of 20 and
            // yOffset 3, this gives floor(20 + 3 - 10) = 13.
            setY(Math.floor((this@SocialLinkView.height / 2 + yOffset - height / 2).toDouble()).toFloat())
        }
        providerLabel.apply {
            updateProviderLabel()
            apply()
            val rightMargin = padding
            // Right-aligns against actualWidth. For 300 - 80 - 3, x is 217.
            setX(Math.floor((this@SocialLinkView.actualWidth - width - rightMargin).toDouble()).toFloat())
            setY(Math.floor((yOffset + this@SocialLinkView.height / 2 - height / 2).toDouble()).toFloat())
        }
    }

    private fun textColor(): Int {
        // Highlighting overrides the license-based grey. Colors are applied to leftLabel only in
        // doInit, while providerLabel gets a fresh color whenever its interactivity flips.
        val color = if (YoModel.licenseManager.isFree) 0xA0A0A0 else 0x505050
        return if (highlighted) 0xAAAAAA else color
    }

    private fun getBackgroundShape(): RectShape {
        // Vertices 0 and 1 are set to zero color and vertices 2 and 3 to black with alpha 0xCC, so
        // the fill varies across the shape.
        return backgroundShape ?: RectShape().apply {
            setVertexColor(0, 0)
            setVertexColor(1, 0)
            setVertexColor(2, 0xcc000000.toInt())
            setVertexColor(3, 0xcc000000.toInt())
        }.also {
            backgroundShape = it
        }
    }

    private val landscapeListener = EventListener<Event> {
        val landscape = screen.currentLandscape()
        // Off the old landscape, onto the new one
        this.landscape.onContentChange.remove(invalidateListener)
        landscape.onContentChange.add(invalidateListener)
        this.landscape = landscape
        invalidate()
    }

    private val locationListener = EventListener<Event> {
        invalidate()
    }

    private val invalidateListener = EventListener<Event> {
        invalidate()
    }

    private val leftTapListener = EventListener<RsMotionEvent> {
        // Acts only on a release that lands on the label, and does nothing while no URL is set for
        // display.
        if (!it.isUp()) return@EventListener
        if (!leftLabel.isHit()) return@EventListener
        if (displayUrl == null) return@EventListener
        // Opening the URL is posted to the thread controller instead of running inside the motion
        // event.
        AppContextProvider.instance().threadController.post {
            UrlOpener.open(displayUrl)
        }
    }

    private val providerTapListener = EventListener<RsMotionEvent> {
        if (!it.isUp()) return@EventListener
        if (!providerLabel.isHit()) return@EventListener
        // A forecast with no link is ignored silently. A link without a URL is logged as an error.
        val link = location.weather.forecast.weatherLink ?: return@EventListener
        val url = link.url
        if (url == null) {
            Log.error("url missing")
            return@EventListener
        }
        // The intent is started later through the clock. A missing handler activity or a security
        // refusal is logged instead of propagating.
        Clock.instance().callLater {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse(url)
                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on a context
                // that may not be an Activity.
                AppContextProvider.get().getContext().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.exception(e)
            } catch (e: SecurityException) {
                Log.exception(e)
            }
        }
    }

    private fun updateProviderLabel() {
        val uiScale = requireStage().uiManager.scale
        providerLabel.apply {
            // A missing long-term provider id is formatted as "default".
            text = WeatherUtil.formatForecastProvider(location.weather.forecast.lastResponseLongtermProviderId ?: "default")
            // The provider label is only clickable when the forecast has a link
            val isInteractive = location.weather.forecast.weatherLink?.url != null
            // The listener and flags change only when interactivity actually flips, which keeps
            // providerTapListener from being added twice. doInit starts the label as interactive,
            // so the first layout without a link removes the listener.
            if (isInteractive != isInteractive()) {
                if (isInteractive) {
                    onMotion.add(providerTapListener)
                } else {
                    onMotion.remove(providerTapListener)
                }
                setInteractive(isInteractive)
                buttonMode = isInteractive
                minTouchHeight = 44 * uiScale
                txt.setColor(textColor())
            }
        }
    }

    fun setHighlighted(highlighted: Boolean) {
        // Repeated calls with the same value return early and skip a needless relayout.
        if (this.highlighted == highlighted) return
        this.highlighted = highlighted
        invalidate()
    }
}
