package sale

import android.app.Activity
import android.content.Intent
import app.ExtrasActivity

/** The screen of the paid edition at a discount. */
class SaleActivityLauncher : ExtrasActivity() {
    companion object {
        @JvmStatic
        fun open(activity: Activity, isAuto: Boolean) {
            activity.startActivity(Intent(activity, SaleActivityLauncher::class.java).putExtra("isAuto", isAuto))
        }
    }
}
