/*
 * Builds a smaller theme for Button and SkinnedButton that draws both with a rounded nine-patch in
 * one fixed color. The constructor stores the scale, registers the two initializers, sets default
 * and medium font styles, then loads the round-rect texture from the stage atlas, failing with
 * checkNotNull if it is missing. Both initializers share one padding and size routine and end with
 * the medium font.
 */
package app.ui.skin

import device.DeviceInfo as DeviceProfile
import layout.AnchorConstraint
import rs.lib.mp.gl.display.NinePatchSprite
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.ColoredSkin
import rs.lib.mp.gl.ui.Theme
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.Rectangle
import skins.NinePatchSkin
import util.MathUtil
import yo.lib.mp.gl.core.StyleDefaults
import yo.lib.mp.gl.core.YoStage

/**
 * Unlike BaseUiSkin, this theme gives buttons a fixed color instead of color keys.
 */
class RoundButtonSkin(uiManager: UiManager) : Theme() {
    private val roundRectSkin: NinePatchSkin
    private var scale = 1f

    init {
        // The local copy shadows the field only inside this block. It is written to the field
        // before the font styles below, because defaultFontSize and mediumFontSize read the field.
        val scale = uiManager.getScale()
        this.scale = scale
        addInitializer(ButtonInitializer(), Button::class)
        addInitializer(SkinnedButtonInitializer(), SkinnedButton::class)
        val fonts = StyleDefaults.instance
        setDefaultFontStyle(AnchorConstraint(fonts.primary(), defaultFontSize))
        setMediumFontStyle(AnchorConstraint(fonts.primary(), mediumFontSize))
        val atlas = YoStage.getInstance().uiAtlas
        checkNotNull(atlas)
        val rectTexture = atlas.findTexture("round-rect")
        // findTexture may return null, so this throws IllegalStateException when the texture is
        // absent.
        checkNotNull(rectTexture)
        val padding = 12f
        roundRectSkin = NinePatchSkin(
            rectTexture,
            Rectangle(padding * scale, padding * scale, (4 * scale), (5 * scale))
        )
    }

    /**
     * Large or medium screens give 21*scale, others 18*scale; at scale 2 that is 42 or 36.
     */
    private val mediumFontSize: Int
        get() {
            val device = DeviceProfile.instance
            if (device.isLargeScreen() || device.isMediumScreen()) return MathUtil.round(21 * scale)
            return MathUtil.round(18 * scale)
        }

    private val defaultFontSize: Int
        get() {
            val device = DeviceProfile.instance
            if (device.isSmallScreen()) return MathUtil.round(15 * scale)
            return MathUtil.round(17 * scale)
        }

    override fun doDispose() {
    }

    private fun applyStyle(control: Button) {
        control.setPaddingTop(4 * scale)
        control.setPaddingBottom(4 * scale)
        control.setPaddingLeft(8 * scale)
        control.setPaddingRight(8 * scale)
        control.setGap(6 * scale)
        // Minimum size is 42*scale with no separate touch size.
        control.setMinWidth(42 * scale)
        control.setMinHeight(42 * scale)
        control.setFontStyle(this.getDefaultFontStyle())
        control.setTextAlphaKey("alpha")
        control.setTextColorKey("color")
    }

    /**
     * Sets the default font in applyStyle and then overrides it with the medium font.
     */
    private open inner class ButtonInitializer() : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            val button = control as Button
            applyStyle(button)
            button.setFontStyle(getMediumFontStyle())
            val skin = ColoredSkin(NinePatchSprite(roundRectSkin))
            skin.name = "skin"
            skin.setColor(
                0x4876A5
            )
            skin.setAlpha(0.8f)
            // Pressed buttons drop to alpha 0.4; SkinnedButtonInitializer sets no pressed alpha.
            skin.setPressedAlpha(0.4f)
            button.setDefaultSkin(skin)
        }
    }

    /**
     * Same color and alpha as ButtonInitializer, but the font is set after the skin.
     */
    private inner class SkinnedButtonInitializer() : Theme.ControlInitializer() {
        override fun initialize(control: UiControl) {
            val button = control as SkinnedButton
            applyStyle(button)
            val skin = ColoredSkin(NinePatchSprite(roundRectSkin))
            skin.name = "skin"
            skin.setColor(0x4876A5)
            skin.setAlpha(0.8f)
            button.setDefaultSkin(skin)
            button.setFontStyle(getMediumFontStyle())
        }
    }
}
