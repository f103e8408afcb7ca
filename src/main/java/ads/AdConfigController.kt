package ads

/** The ad settings of the screen; this build shows no ads, so it holds nothing to release. */
class AdConfigController {
    /**
     * Empty, since nothing is held; calling it again does nothing.
     */
    fun dispose() {
    }
}
