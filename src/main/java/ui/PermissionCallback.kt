package ui

/** Hears the answer to a permission request. */
interface PermissionCallback {
    /**
     * Called once with the answer to the request; the array holds its grant results.
     */
    fun onResult(grantResults: IntArray)
}
