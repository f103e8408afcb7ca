package privacy

/** Hides a secret for the log: its first four characters stay. */
object Masking {
    fun mask(secret: String): String = secret.take(4) + "*".repeat((secret.length - 4).coerceAtLeast(0))
}
