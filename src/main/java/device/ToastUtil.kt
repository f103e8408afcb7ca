package device

import android.widget.Toast

/**
 * Toast.LENGTH_SHORT is itself 0, so a short toast maps to the same value.
 */
object ToastUtil {
    /** 0 a short toast, any other duration a long one. */
    @JvmStatic
    fun toAndroidDuration(duration: Int): Int = if (duration == 0) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
}
