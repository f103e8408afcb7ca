/*
 * Places weather icons along a time bar row: a large icon for current conditions when the moment
 * is live, and one small icon per forecast interval, with overlapping icons hidden, shifted or
 * merged by importance, and gaps between kept icons filled with extra sampled icons. doLayout
 * hides every child and resets the recycling counter, then calls layoutInterval for today's row
 * and, when live with tomorrow visible, for the following range; layoutInterval calls
 * layoutForecastIcons to fill gaps. Icons are reused by name, so each pass must start by resetting
 * iconIndex. Listeners added on stage entry trigger relayout when location or live weather changes
 * and are removed on stage exit.
 */
package app.timebar

import core.BuildFlags as Debug
import core.Log
import forecasticon.ForecastIcon
import locale.Settings as LocaleInfo
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.SpriteFactory
import rs.lib.mp.pixi.getSprite
import rs.lib.mp.time.Moment
import rs.lib.mp.ui.LayoutContainer
import time.DateUtils

import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.icon.WeatherIcon

import kotlin.math.floor

class WeatherLayer(private val timeBar: TimeBar) : LayoutContainer() {
    private val iconAtlas: SpriteFactory
    private val iconAtlasLarge: SpriteFactory
    /**
     * Counter used to name recycled icons "icon_N"; doLayout resets it to 0 so each pass reuses
     * the same children in the same order.
     */
    private var iconIndex = 0
    /**
     * When true, overlap resolution and merging of equal neighbouring icons are bypassed.
     */
    private var skipOverlap = false
    private var needsLayout = false
    /**
     * Created in doStageAdded; layoutInterval reads it in live mode, so layout must not run before
     * the layer is on stage.
     */
    private lateinit var liveMomentModel: MomentModel

    private val weatherChangeListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(t: Event?) {
            // The cast expects a DeltaEvent carrying a LocationDelta; any other event type throws
            // ClassCastException.
            val delta = (t as DeltaEvent).delta as LocationDelta
            if (delta.all || delta.weather != null || delta.info) {
                invalidateAll()
            }
        }
    }
    /**
     * Live weather changes only affect icon positions and content, so a layout pass is enough.
     */
    private val momentChangeListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(t: Event?) {
            invalidateLayout()
        }
    }

    /**
     * Fills the space between the right edge of icon and endX with up to four evenly spaced icons
     * sampled from the forecast. Example with d=1, icon.x=0, width 20, endX=178: x=18,
     * iconWidth=16, total=160, count=floor(160/40)=4, totalPost=96, skipAfter=19.2, so icons sit
     * at 37.2, 72.4, 107.6 and 142.8. With fromEnd, skipAfter=24 and the last icon ends exactly at
     * endX.
     */
    private fun layoutForecastIcons(icon: ForecastIcon?, endX: Float, fromEnd: Boolean) {
        if (icon == null) {
            return
        }
        if (endX.isNaN()) {
            Log.error("endX is NaN")
            return
        }
        val d = requireStage().getUiManager().getDensity()
        val timeZone = timeBar.moment.timeZone
        var x = icon.x + icon.width
        x -= d * 2
        val iconWidth = icon.width - d * 2 * 2
        val totalForecastIconsWidth = endX - x
        val firstSkip = 1.5f * iconWidth
        var forecastIconsCount = floor(totalForecastIconsWidth / (iconWidth + firstSkip)).toInt()
        if (forecastIconsCount > 4) {
            // At most 4 forecast icons.
            forecastIconsCount = 4
        }
        // An empty space left on a time row after we place all icons.
        val totalPost = totalForecastIconsWidth - iconWidth * forecastIconsCount
        // Gap between neighbouring icons.
        var skipAfter = totalPost / (forecastIconsCount + 1)
        if (fromEnd) {
            skipAfter = totalPost / forecastIconsCount
        }

        val wa = timeBar.location.weather
        val wf = wa.forecast
        val startX = x + skipAfter
        for (i in 0 until forecastIconsCount) {
            // Each extra icon's forecast is taken at the time under its left edge.
            val fx = i * (iconWidth + skipAfter) + startX
            var time = timeBar.xToTime(fx)
            // xToTime yields local time; subtracting the zone offset in hours converts it to GMT
            // for the forecast lookup, and times with no interval get no icon.
            time -= (3600 * 1000 * timeZone).toLong()
            val point = wf.findForecastIntervalForGmt(time)
            if (point != null) {
                val night = timeBar.location.isNightAtGmt(time)
                val forecastIcon = obtainForecastIcon()
                forecastIcon.update(point.weather, night)
                forecastIcon.x = fx
                forecastIcon.y = icon.y
            }
        }
    }

    /**
     * Lays out the live icon and one icon per forecast interval between startTime and endTime,
     * resolving overlaps on the fly with previousIcon as the last committed icon and postponedIcon
     * as the pending one.
     */
    private fun layoutInterval(startTime: Long, endTime: Long) {
        val d = requireStage().getUiManager().getDensity()
        val startMs = DateUtils.currentTimeMillis()
        val dayLength = 24 * 3600 * 1000L
        val padding = d * 2
        val m = timeBar.moment
        val tz = m.timeZone
        val start = DateUtils.getDayStart(startTime)
        val now = DateUtils.getLocalNow(tz)
        // Live treatment applies only when this row is the moment's own day, not the tomorrow row.
        val live = m.isLive() && DateUtils.getDayStart(startTime) == m.getDayStart()
        val dayEnd = start + dayLength
        // One second before midnight keeps x on this day's row rather than the next.
        val dayEndClosest = dayEnd - 1000
        val endX = timeBar.timeToX(dayEndClosest)
        var liveIcon: ForecastIcon? = null
        var liveIconX = Float.NaN
        if (live) {
            liveIcon = obtainLiveIcon()
            val night = liveMomentModel.isNight
            liveIcon.update(liveMomentModel.weather, night)
            liveIconX = timeBar.timeToX(now)
            // Centres the live icon on the current time, nudged left by the padding.
            liveIcon.x = liveIconX - padding.toFloat() - liveIcon.width / 2
            liveIcon.y = 0f
        }
        val info = timeBar.location.weather
        val wf = info.forecast
        val intervals = wf.forecastIntervals
        val iStartCandidate: Int
        // when live, start from the interval half an hour from now
        iStartCandidate = if (live) {
            wf.findForecastPointIndexForGmt(DateUtils.getGmtNow() + 30 * 60 * 1000)
        } else {
            wf.findForecastPointIndexForGmt(DateUtils.localToGmt(start, tz))
        }
        var iStart = iStartCandidate
        var iEnd = wf.findForecastPointIndexForGmt(DateUtils.localToGmt(endTime, tz))
        // Clamping: a start before the forecast data begins at index 0, an end beyond it stops at
        // the last interval, and if no start is found the row gets no forecast icons.
        if (iStart == -1 && iEnd != -1) {
            // rewind down
            iStart = 0
        } else if (iStart != -1 && iEnd == -1) {
            // clamp to the last interval
            iEnd = intervals.size - 1
        }
        if (iStart == -1) return

        var previousIcon: ForecastIcon? = null
        var postponedIcon: ForecastIcon? = null
        var wasForecastAdded = false
        for (i in iStart..iEnd) {
            val point = intervals[i]
            // Interval bounds are GMT; adding the zone offset gives local times that timeToX
            // expects, clamped to the row end when live.
            var pointStart = point.start + (3600 * 1000 * tz).toLong()
            if (live && pointStart >= dayEnd) {
                pointStart = dayEndClosest
            }
            var x = timeBar.timeToX(pointStart)
            var pointEnd = point.end + (3600 * 1000 * tz).toLong()
            if (live && pointEnd >= dayEnd) {
                pointEnd = dayEndClosest
            }
            val xEnd = timeBar.timeToX(pointEnd)
            if (x < timeBar.getSidePadding()) x = timeBar.getSidePadding()
            val night = timeBar.location.isNightAtGmt(point.start)

            val forecastIcon = obtainForecastIcon()
            forecastIcon.update(point.weather, night)
            var isSameAsPreviousIcon: Boolean = previousIcon != null && forecastIcon.now == previousIcon.now

            // minX is the smallest icon centre that clears the live icon. Under it, a forecast
            // with the same weather is hidden; otherwise it moves to now plus half an hour, and an
            // important one pushes the live icon left while an unimportant one sits at minX.
            if (live && !liveIconX.isNaN()) {
                checkNotNull(liveIcon)
                val minX = liveIcon.x + liveIcon.width + forecastIcon.width / 2
                if (x < minX) {
                    // forecastIcon is under live icon
                    if (liveIcon.now == forecastIcon.now) {
                        forecastIcon.isVisible = false
                    } else {
                        x = timeBar.timeToX(now + 30 * 60 * 1000)
                        val importanceIndex = WeatherIcon.getImportanceIndex(forecastIcon.now)
                        if (importanceIndex != 0) {
                            val futurePointStart = x - forecastIcon.width / 2 + 4 * d
                            if (liveIcon.x + liveIcon.width > futurePointStart) {
                                liveIcon.x = futurePointStart - liveIcon.width
                            }
                        } else {
                            x = minX
                        }
                    }
                }
            }
            // Icons running past the row end are hidden.
            if (x + forecastIcon.width > endX + timeBar.getSidePadding()) {
                forecastIcon.isVisible = false
            }

            // Converts the centre x to a whole-pixel left edge.
            forecastIcon.x = (x - forecastIcon.width / 2).toInt().toFloat()
            forecastIcon.y = (2 * d).toInt().toFloat()
            // Overlap is measured against the pending icon if one exists, else against the last
            // committed icon.
            var prevIcon = if (postponedIcon == null) previousIcon else postponedIcon
            var distance = 0f
            if (prevIcon != null) {
                val prevIconX = prevIcon.x
                val prevIconWidth = prevIcon.width
                val iconX = forecastIcon.x
                // Positive distance is how many pixels the previous icon's right edge extends past
                // this icon's left edge.
                distance = prevIconX + prevIconWidth - iconX
            }
            if (distance > 0 && !skipOverlap) {
                checkNotNull(prevIcon)
                val importanceIndex = WeatherIcon.getImportanceIndex(forecastIcon.now)
                val importanceIndexPrevious = WeatherIcon.getImportanceIndex(prevIcon.now)
                // A more important new icon replaces the overlapped one and becomes pending.
                if (importanceIndexPrevious < importanceIndex) {
                    prevIcon.isVisible = false
                    prevIcon = postponedIcon
                    postponedIcon = forecastIcon
                    wasForecastAdded = false
                } else if (distance > forecastIcon.width / 2
                    && wasForecastAdded && importanceIndexPrevious <= importanceIndex
                ) {
                    if (isSameAsPreviousIcon) {
                        forecastIcon.isVisible = false
                        if (postponedIcon == null) {
                            wasForecastAdded = false
                        }
                        prevIcon = null
                    } else {
                        if (postponedIcon != null) {
                            postponedIcon.isVisible = false
                            distance = forecastIcon.x - prevIcon.x
                            if (distance < 0) {
                                forecastIcon.x = prevIcon.x
                            } else {
                                wasForecastAdded = false
                            }
                        } else {
                            wasForecastAdded = false
                        }
                        prevIcon = postponedIcon
                        postponedIcon = forecastIcon
                    }
                } else {
                    // Otherwise the new icon is shifted right to sit flush after the previous one,
                    // and wasForecastAdded records that shift.
                    forecastIcon.x = prevIcon.x + prevIcon.width
                    prevIcon = postponedIcon
                    postponedIcon = forecastIcon
                    wasForecastAdded = true
                }
            } else {
                // No overlap: the previously pending icon is committed and the new one becomes
                // pending.
                prevIcon = postponedIcon
                postponedIcon = forecastIcon
                wasForecastAdded = false
            }

            // Once a visible icon is committed, the gap after the last anchor is filled and the
            // committed icon becomes the new anchor.
            if (prevIcon != null && prevIcon.isVisible) {
                layoutForecastIcons(previousIcon, prevIcon.x, false)
                previousIcon = prevIcon
            }
            // Consecutive visible icons with equal weather collapse into the earlier one, which
            // keeps the higher maximum temperature when both are known.
            isSameAsPreviousIcon =
                previousIcon != null && postponedIcon != null && (postponedIcon.isVisible
                        && previousIcon.now == postponedIcon.now)
            if (isSameAsPreviousIcon && !skipOverlap) {
                val prevIconTempMax = previousIcon!!.getTemperatureMax()
                val curIconTempMax = postponedIcon!!.getTemperatureMax()
                if (!curIconTempMax.isNaN() && !prevIconTempMax.isNaN()) {
                    // ignore disappeared temp
                    if (curIconTempMax > prevIconTempMax) {
                        previousIcon.setTemperatureMax(curIconTempMax)
                    }
                }
                wasForecastAdded = false
                postponedIcon.isVisible = false
                postponedIcon = null
            }
            // On the last interval the remaining space to the interval's end is filled, packing
            // the extra icons against that end.
            if (i == iEnd && previousIcon != null) {
                if (postponedIcon != null && postponedIcon.isVisible) {
                    layoutForecastIcons(previousIcon, postponedIcon.x, false)
                    layoutForecastIcons(postponedIcon, xEnd, true)
                } else {
                    layoutForecastIcons(previousIcon, xEnd, true)
                }
            }
        }

        // place icons according to mirror layout
        val mirror = LocaleInfo.isRtl
        val n = children.size
        for (i in 0 until n) {
            val child = children[i] as ForecastIcon
            if (!child.isVisible || !mirror) continue
            // Mirrors for right-to-left locales: with width 300, x 10 and icon width 20, the new x
            // is 270.
            child.x = width - child.x - child.width
        }
        if (Debug.isDebug) {
            Log.debug("WeatherLayer.doLayout() ms=" + (DateUtils.currentTimeMillis() - startMs))
        }
    }

    /**
     * Obtains recycled forecast icon or creates a new one
     */
    private fun obtainForecastIcon(): ForecastIcon {
        val name = "icon_$iconIndex"
        iconIndex++
        var forecastIcon = getChildByNameOrNull(name) as ForecastIcon?
        if (forecastIcon == null) {
            // New icons come from the small atlas and keep their name so later passes find them
            // again.
            forecastIcon = ForecastIcon(iconAtlas.create())
            forecastIcon.name = name
            addChild(forecastIcon)
        }
        // Recycled icons may have been hidden or faded, so visibility and alpha are reset on every
        // reuse.
        forecastIcon.isVisible = true
        forecastIcon.alpha = 0.9f
        return forecastIcon
    }

    private fun obtainLiveIcon(): ForecastIcon {
        val name = "icon_live"
        // A single large icon under a fixed name, shown fully opaque.
        var icon = getChildByNameOrNull("icon_live") as ForecastIcon?
        if (icon == null) {
            icon = ForecastIcon(iconAtlasLarge.create())
            icon.name = name
            addChild(icon)
        }
        icon.isVisible = true
        icon.alpha = 1f
        return icon
    }

    override fun doDispose() {
        iconAtlas.dispose()
        iconAtlasLarge.dispose()
    }

    override fun doLayout() {
        val m: Moment = timeBar.moment
        val isLive: Boolean = m.isLive()
        // Hiding every child first means icons not reached in this pass stay hidden.
        needsLayout = false

        val d = requireStage().getUiManager().getDensity()
        val dayStart: Long = m.getDayStart()
        val n = children.size
        for (i in 0 until n) {
            val forecastIcon = children[i] as ForecastIcon
            forecastIcon.isVisible = false
        }
        // Row height is 25 density units.
        height = 25 * d.toFloat()
        iconIndex = 0

        // layout from now row if required
        val rowStart: Long = if (isLive) DateUtils.getLocalNow(m.timeZone) else dayStart
        val rowEnd = dayStart + 24 * 3600 * 1000L
        layoutInterval(rowStart, rowEnd)

        // layout tomorrow if it is visible
        if (timeBar.isTomorrowVisible() && isLive) {
            // The tomorrow range runs from midnight to the time under the layer's right edge.
            layoutInterval(rowEnd, timeBar.xToTime(width))
        }

    }

    override fun doStageAdded() {
        super.doStageAdded()
        timeBar.location.onChange.add(weatherChangeListener)
        // This separate model supplies the weather for the live icon, and it is enabled so it
        // reports changes.
        liveMomentModel = MomentModel(timeBar.location, "WeatherLayer")
        liveMomentModel.weather.onChange.add(momentChangeListener)
        liveMomentModel.setEnabled(true)
        invalidateAll()
    }

    override fun doStageRemoved() {
        timeBar.location.onChange.remove(weatherChangeListener)
        liveMomentModel.weather.onChange.remove(momentChangeListener)
        // Listeners are removed before disposing, matching the registration in doStageAdded.
        liveMomentModel.dispose()
        super.doStageRemoved()
    }

    /**
     * Marks layout as needed and requests a new pass, which clears the flag in doLayout.
     */
    fun invalidateLayout() {
        needsLayout = true
        invalidate()
    }

    init {
        name = "weatherLayer"
        // Small and large icon factories are built from separate sprites in the shared UI atlas
        // and disposed in doDispose.
        iconAtlas = SpriteFactory(GlCore.getInstance().getUiAtlas().getSprite("weather_icons"))
        iconAtlasLarge = SpriteFactory(GlCore.getInstance().getUiAtlas().getSprite("weather_icons_large"))
    }
}
