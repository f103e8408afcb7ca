/*
 * Builds the theme that styles buttons, sliders, text labels and icon buttons for the UI manager's
 * stage. The constructor reads the scale and the UI atlas once, builds shared nine-patch and tiled
 * skins and the cursor textures, stores six font styles sized per screen class, and registers one
 * initializer per control class. Each initializer later casts the control it is given and applies
 * padding, sizes, font style and a freshly built colored skin. The colored skins name color and
 * alpha keys rather than fixed values, and pressed states switch between the normal and the dark
 * key pairs.
 */
package app.ui.skin

import device.DeviceInfo as DeviceProfile
import kotlin.math.floor
import layout.AnchorConstraint
import rs.lib.mp.gl.display.NinePatchSprite
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.ColoredSkin
import rs.lib.mp.gl.ui.Theme
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.gl.ui.UiControl as SkinnableControl
import skins.NinePatchSkin
import skins.TiledSkin
import util.MathUtil
import controls.Slider
import widgets.TextLabel
import yo.lib.mp.gl.core.StyleDefaults
import yo.lib.mp.gl.core.YoStage

/**
 * Open so subclasses can reuse the protected skins, font sizes and skin factories; the inner
 * initializers read the outer instance's fields whenever they run.
 */
open class BaseUiSkin(val uiManager: UiManager) : Theme() {
    protected val backgroundSkin: NinePatchSkin
    protected val tabSkin: NinePatchSkin
    protected val tabInvertedSkin: NinePatchSkin
    protected val liveButtonSkin: TiledSkin
    protected val timeStripeSkin: TiledSkin
    /**
     * Cursor textures come from findTexture and are nullable, so a missing atlas entry leaves them
     * null instead of failing construction.
     */
    private val cursorSkin: Texture?
    private val cursorShadowSkin: Texture?
    private val cursorDotSkin: Texture?
    private val cursorGlowSkin: Texture?
    val uiAtlas: TextureAtlas
        get() = (uiManager.getStage() as YoStage).uiAtlas
    /**
     * Read from the UI manager on every access; the init block copies it into a local so all skins
     * share one value.
     */
    protected val scale: Float
        get() = uiManager.getScale()

    /**
     * Computed per access from the device class and scale; with scale 2 a small screen gets
     * round(15*2)=30 and any other gets 34.
     */
    private val defaultFontSize: Int
        get() = if (DeviceProfile.instance.isSmallScreen()) MathUtil.round(15 * scale) else MathUtil.round(17 * scale)

    /**
     * Medium is tested only after small, so a screen reporting both gets 16*scale; with scale 1.5
     * a medium screen gets round(39.0)=39.
     */
    private val bigFontSize: Int
        get() {
            val device = DeviceProfile.instance
            if (device.isSmallScreen()) return MathUtil.round(16 * scale)
            else if (device.isMediumScreen()) {
                return MathUtil.round(26 * scale)
            }
            return MathUtil.round(32 * scale)
        }

    /**
     * Small screens, and any screen that is neither large nor medium, fall to 18*scale.
     */
    private val mediumFontSize: Int
        get() {
            val device = DeviceProfile.instance
            if (device.isLargeScreen() || device.isMediumScreen()) return MathUtil.round(21 * scale)
            return MathUtil.round(18 * scale)
        }

    protected val smallFontSize: Int
        get() = if (DeviceProfile.instance.isSmallScreen()) MathUtil.round(12 * scale) else MathUtil.round(18 * scale)

    protected val hugeFontSize: Int
        get() = if (DeviceProfile.instance.isSmallScreen()) MathUtil.round(43 * scale) else MathUtil.round(50 * scale)

    protected val cursorGlow: Texture?
        get() = cursorGlowSkin

    protected val cursorShadow: Texture?
        get() = cursorShadowSkin

    protected val cursor: Texture?
        get() = cursorSkin

    /**
     * Medium is checked first, then any non-small screen gets 42*scale, leaving 29*scale for
     * small; with scale 2 that is 70, 84 or 58.
     */
    protected val largeFontSize: Int
        get() {
            val device = DeviceProfile.instance
            if (device.isMediumScreen()) return MathUtil.round(35 * scale)
            else if (!device.isSmallScreen()) {
                return MathUtil.round(42 * scale)
            }
            return MathUtil.round(29 * scale)
        }

    /**
     * Runs once, so skins and font styles keep the scale and device class seen at construction.
     */
    init {
        val uiAtlas = uiAtlas
        val rectTexture = uiAtlas.getTexture("round-rect")
        val padding = 12f
        val scale = scale
        // Padding 12 and the 4 and 5 values are all multiplied by scale, so at scale 2 the
        // rectangle is (24, 24, 8, 10).
        backgroundSkin =
            NinePatchSkin(rectTexture, Rectangle(padding * scale, padding * scale, (4 * scale), 5 * scale))
        val tabTexture = uiAtlas.getTexture("round-tab")
        // Values are floored to whole pixels; at scale 1.5 the tab rectangle is (9, 9, 24, 9), and
        // the inverted tab uses the same one.
        tabSkin = NinePatchSkin(
            tabTexture, Rectangle(
                floor((6 * scale).toDouble()).toFloat(),
                floor((6 * scale).toDouble()).toFloat(),
                floor((16 * scale).toDouble()).toFloat(),
                floor((6 * scale).toDouble()).toFloat()
            )
        )

        val tabInvertedTexture = uiAtlas.getTexture("round-tab-inverted")
        tabInvertedSkin = NinePatchSkin(
            tabInvertedTexture, Rectangle(
                floor((6 * scale).toDouble()).toFloat(),
                floor((6 * scale).toDouble()).toFloat(),
                floor((16 * scale).toDouble()).toFloat(),
                floor((6 * scale).toDouble()).toFloat()
            )
        )
        liveButtonSkin = TiledSkin(uiAtlas.getTexture("live-button-up"), 15 * scale, 2 * scale, "horizontal")
        val stripeTexture = uiAtlas.getTexture("time-stripe-round")
        timeStripeSkin = TiledSkin(stripeTexture, 14 * scale, 5 * scale)
        // Unlike getTexture above, these lookups may return null.
        cursorSkin = uiAtlas.findTexture("cursor")
        cursorShadowSkin = uiAtlas.findTexture("cursor-shadow")
        cursorDotSkin = uiAtlas.findTexture("cursor-dot")
        cursorGlowSkin = uiAtlas.findTexture("cursor-glow")

        // Primary font for default, medium, big and small styles; secondary for large and huge.
        val fonts = StyleDefaults.instance
        setDefaultFontStyle(AnchorConstraint(fonts.primary(), defaultFontSize))
        setMediumFontStyle(AnchorConstraint(fonts.primary(), mediumFontSize))
        setLargeFontStyle(AnchorConstraint(fonts.secondary(), largeFontSize))
        setBigFontStyle(AnchorConstraint(fonts.primary(), bigFontSize))
        setSmallFontStyle(AnchorConstraint(fonts.primary(), smallFontSize))
        setHugeFontStyle(AnchorConstraint(fonts.secondary(), hugeFontSize))
        // SkinnedButton is passed to Button methods below, so it is a Button subtype with its own
        // initializer; the transparent variant is registered under the name given as third
        // argument.
        addInitializer(BaseSkinInitializer(), Button::class)
        addInitializer(TransparentButtonInitializer(), Button::class, "yo-transparent-button")
        addInitializer(SkinnedButtonInitializer(), SkinnedButton::class)
        addInitializer(SliderInitializer(), Slider::class)
        addInitializer(LabelInitializer(), TextLabel::class)
        addInitializer(IconButtonInitializer(), IconButton::class)
    }

    override fun doDispose() {
    }

    /**
     * Open so subclasses can extend the default button setup; the cast fails if it is registered
     * for a non-Button class.
     */
    open inner class BaseSkinInitializer() : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            val button = control as Button
            applyButtonStyle(button)
            button.setDefaultSkin(createSkin())
        }
    }

    /**
     * Each call wraps the shared backgroundSkin in a new sprite, so no two buttons share a display
     * object; pressed state switches to the dark key pair.
     */
    private fun createSkin(): ColoredSkin {
        val skin = ColoredSkin(NinePatchSprite(backgroundSkin))
        skin.name = "skin"
        skin.setAlphaKey("backgroundAlpha")
        skin.setColorKey("backgroundColor")
        skin.setPressedAlphaKey("darkBackgroundAlpha")
        skin.setPressedColorKey("darkBackgroundColor")
        return skin
    }

    /**
     * Fixed alpha 1 for both states, with only the color taken from the focusColor key.
     */
    protected fun createFocusSkin(): ColoredSkin {
        val skin = ColoredSkin(Quad())
        skin.name = "skin"
        skin.setAlpha(1f)
        skin.setColorKey("focusColor")
        skin.setPressedAlpha(1f)
        return skin
    }

    // Same keys as the regular skin, with normal and pressed colors swapped
    protected fun createDarkBackgroundSkin(): DisplayObject {
        val skin = ColoredSkin(Quad())
        skin.name = "skin"
        skin.setAlphaKey("darkBackgroundAlpha")
        skin.setColorKey("darkBackgroundColor")
        skin.setPressedAlphaKey("backgroundAlpha")
        skin.setPressedColorKey("backgroundColor")
        return skin
    }

    /**
     * Normal alpha is forced to 0 after the key is set, while pressed state uses the dark keys.
     */
    protected fun createTransparentSkin(): ColoredSkin {
        val skin = ColoredSkin()
        skin.setAlphaKey("darkBackgroundAlpha")
        skin.setColorKey("darkBackgroundColor")
        skin.setAlpha(0f)
        skin.setPressedAlphaKey("darkBackgroundAlpha")
        skin.setPressedColorKey("darkBackgroundColor")
        return skin
    }

    /**
     * Visual minimum is 33*scale but the touch area is 44*scale, so small buttons still take a
     * larger hit region.
     */
    protected fun applyButtonStyle(button: Button) {
        button.setPaddingTop(4 * scale)
        button.setPaddingBottom(4 * scale)
        button.setPaddingLeft(8 * scale)
        button.setPaddingRight(8 * scale)
        button.setGap(6 * scale)
        button.setMinWidth(33 * scale)
        button.setMinHeight(33 * scale)
        button.minTouchWidth = 44 * scale
        button.minTouchHeight = 44 * scale
        button.setFontStyle(getDefaultFontStyle())
        button.setTextAlphaKey("alpha")
        button.setTextColorKey("color")
    }

    /**
     * Runs the shared button style first, then replaces its default font with the medium one.
     */
    private inner class SkinnedButtonInitializer : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            val button = control as SkinnedButton
            applyButtonStyle(button)
            button.setDefaultSkin(createSkin())
            button.setFontStyle(getMediumFontStyle())
        }
    }

    private inner class SliderInitializer : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            // The alias names UiControl itself, so this cast cannot fail.
            val view = control as SkinnableControl
            view.setDefaultSkin(createTransparentSkin())
        }
    }

    private inner class TransparentButtonInitializer : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            val button = control as Button
            applyButtonStyle(button)
            button.setDefaultSkin(createTransparentSkin())
            button.setFocusedSkin(createFocusSkin())
        }
    }

    private inner class LabelInitializer : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            val label = control as TextLabel
            // Zero padding stays zero at any scale; the background uses the dark keys as its
            // normal state.
            label.setPadding(0 * scale)
            label.setBackground(createDarkBackgroundSkin())
            label.setFontStyle(getDefaultFontStyle())
        }
    }

    private inner class IconButtonInitializer : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            val button = control as IconButton
            // Reads the atlas from the stage singleton rather than through uiManager, and sets
            // fixed background and icon sprites.
            val atlas = YoStage.getInstance().uiAtlas
            button.setBackgroundImage(Sprite(atlas.getTexture("ic_circle_container_24dp")))
            button.setIcon(Sprite(atlas.getTexture("ic_refresh_white_24dp")))
        }
    }
}
