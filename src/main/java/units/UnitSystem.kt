package units

/**
 * A way to show values: temperatures in Celsius or Fahrenheit, with or without a degree sign.
 */
class UnitSystem(val fahrenheit: Boolean, private val degreeSign: Boolean) {
    /**
     * Both systems in Units pass false, so for them this is false.
     */
    fun hasDegreeSign(): Boolean = degreeSign
}
