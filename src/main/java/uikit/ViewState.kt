package uikit

/** The state of a screen's work: nothing under way, under way, failed, done. */
enum class ViewState { DEFAULT, PROGRESS, ERROR, SUCCESS }
