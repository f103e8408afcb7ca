package geopermission

import android.Manifest

/**
 * Fine and coarse are requested together, in this order.
 */
object LocationPermissions {
    /** The permissions to find the device's location. */
    @JvmStatic
    fun all(): Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
