package viewmodel

/** A toast to show: its text and duration (0 short, other long). */
class ToastState(val text: String, val duration: Int)
