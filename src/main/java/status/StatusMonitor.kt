package status

/**
 * Watches the state of the app's long work; Change tells what changed.
 */
class StatusMonitor {
    class Change(val status: String)
}
