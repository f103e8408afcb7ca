package uikit

/** A message to show briefly, or for longer when [isLong]. */
class ToastMessage(val text: String, val isLong: Boolean)
