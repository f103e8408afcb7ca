package yo.lib.mp.model.weather

/**
 * How far one sees, in metres: the distance reported (raw), or unlimited. NaN when unknown.
 */
class Visibility {
    /** The reported value. */
    class Raw {
        var distance = Float.NaN
            private set

        fun setDistance(distance: Float) {
            this.distance = distance
        }
    }

    val raw = Raw()
    /**
     * Unlimited wins over the raw distance: validate and resolveDistance then both give infinity.
     */
    var isUnlimited = false
        private set
    private var distance = Float.NaN

    fun setUnlimited(unlimited: Boolean) {
        isUnlimited = unlimited
    }

    /**
     * Leaves the raw distance unknown and the visibility not unlimited.
     */
    fun clear() {
        raw.setDistance(Float.NaN)
        isUnlimited = false
        distance = Float.NaN
    }

    /** Works out the distance from what is set. */
    fun validate() {
        distance = if (isUnlimited) Float.POSITIVE_INFINITY else raw.distance
    }

    /** The distance in effect: unlimited is infinite, unknown is NaN. */
    fun resolveDistance(): Float = if (isUnlimited) Float.POSITIVE_INFINITY else raw.distance
}
