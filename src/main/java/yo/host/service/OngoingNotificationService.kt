package yo.host.service

/** The service of the ongoing temperature notification; [debug] logs its checks. */
object OngoingNotificationService {
    /**
     * Off by default; set it true to log the service's checks.
     */
    var debug = false
}
