/*
 * Debug slider that sets the visibility distance of YoModel.debugWeather between 50 and 10000,
 * treating the top value as unlimited. Its listeners exist only while it is on stage. Showing it,
 * whether at stage add or on an options change, first clears the debug visibility and reapplies
 * the weather.
 */
package app.ui.overlay

import util.MathUtil as NumberUtils
import locale.Settings
import controls.Slider as SkinSlider
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

class VisibilityDebugSlider(private val host: HudOverlayView) : SkinSlider() {
    private val optionsListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // Visibility is applied through threadController.post rather than directly inside the
            // options change event.
            threadController.post {
                setVisible(DebugOptions.isVisibilityVisible)
            }
        }
    }
    private val debugWeatherListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            val distance = getValue()
            // Without debug weather or its visibility, a slider change has no effect.
            val w = YoModel.debugWeather ?: return
            val visibility = w.visibility ?: return
            visibility.clear()
            // Only the exact maximum, 10000, means unlimited; 9999 still sets a distance.
            if (distance == 10000f) {
                visibility.setUnlimited(true)
            } else {
                visibility.raw.setDistance(distance)
            }
            visibility.validate()
            w.invalidate()
            w.apply()
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        setHeight(10 * requireStage().uiManager.getScale())
        setMin(50f)
        setMax(10000f)
        setValue(host.getWindow().getLocationModel().getMomentModel().weather.visibility.resolveDistance())
        // Registered after setValue, so any change event from setting the initial value does not
        // reach it.
        onChange.add(debugWeatherListener)
        setFormatter(ValueFormatter())
        setLabel("${Settings.get("Visibility")} ")
        // Both listeners are removed in doStageRemoved.
        YoModel.options.onChange.add(optionsListener)
        setVisible(DebugOptions.isVisibilityVisible)
    }

    override fun doStageRemoved() {
        onChange.remove(debugWeatherListener)
        YoModel.options.onChange.remove(optionsListener)
        super.doStageRemoved()
    }

    override fun isVisible(): Boolean = super.isVisible()

    override fun setVisible(visible: Boolean) {
        super.setVisible(visible)
        if (!visible) return
        val w = YoModel.debugWeather ?: return
        val visibility = w.visibility ?: return
        visibility.clear()
        w.invalidate()
        w.apply()
    }

    private class ValueFormatter : SkinSlider.Formatter() {
        override fun format(v: Float): String = "${NumberUtils.round(v)}"
    }
}
