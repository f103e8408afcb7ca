package billing

import android.app.Activity
import android.content.Intent
import app.ExtrasActivity

/** The screen of the paid edition's purchase, for a product. */
class PurchaseScreen : ExtrasActivity() {
    companion object {
        @JvmStatic
        fun open(activity: Activity, productId: Int) {
            // The product is passed as the int extra "productId", and the screen is started from
            // the given activity.
            activity.startActivity(Intent(activity, PurchaseScreen::class.java).putExtra("productId", productId))
        }
    }
}
