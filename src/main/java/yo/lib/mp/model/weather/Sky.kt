package yo.lib.mp.model.weather

/**
 * The sky of a weather: its clouds and precipitation.
 */
class Sky {
    val clouds = Clouds()
    val precipitation = Precipitation()
}

/** "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast"; null when unknown. */
class Clouds {
    var value: String? = null
}

/**
 * The kind of precipitation, such as "rain" or "snow" (null or "no" when there is none), and its
 * chance from 0 to 1, NaN when the forecast gives none.
 */
class Precipitation {
    var mode: String? = null
    /**
     * NaN, not 0, marks a chance the forecast does not give; have() tells the two apart.
     */
    var probability = Float.NaN

    /** The forecast gives the chance. */
    fun have(): Boolean = !probability.isNaN()
}
