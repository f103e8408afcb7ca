package viewmodel

/** An activity to open, by the app's id, with its arguments. */
class ActivityTransitionState(val activityId: Int, val args: Map<String, Any?>?)
