package diagnostics

object MemoryStats {
    /** The heap in use, free and at most, in megabytes. */
    @JvmStatic
    fun describe(): String {
        val runtime = Runtime.getRuntime()
        // Integer division rounds down: 1,572,864 bytes shows as 1MB.
        val mb = 1024 * 1024
        return "used=${(runtime.totalMemory() - runtime.freeMemory()) / mb}MB, free=${runtime.freeMemory() / mb}MB, max=${runtime.maxMemory() / mb}MB"
    }
}
