package core

/**
 * The app's usage events; this build sends them nowhere and writes them to the log.
 */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, properties: Map<String, String?>?) {
        // The properties print through the map's toString, and a null map prints as "null".
        Log.debug("analytics: $name $properties")
    }

    @JvmStatic
    fun setUserProperty(name: String, value: String) {
        Log.debug("analytics: user $name=$value")
    }
}
