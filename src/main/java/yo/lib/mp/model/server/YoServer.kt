package yo.lib.mp.model.server

/** The app's weather server; its address is a setting. */
object YoServer {
    /**
     * A plain var, not an option, so changing it tells no onChange.
     */
    var serverUrl = "http://localhost:8080"
}
