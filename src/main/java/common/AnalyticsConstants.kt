package common

/** Names of the app's usage events. */
object AnalyticsConstants {
    /**
     * Category value for logged events.
     */
    const val CATEGORY_ACTION = "action"
}
