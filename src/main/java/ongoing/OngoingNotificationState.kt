package ongoing

/** Whether the ongoing temperature notification is shown now. */
object OngoingNotificationState {
    var isShown = false
}
