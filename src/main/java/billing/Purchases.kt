package billing

import android.app.Activity
import sale.SaleActivityLauncher

/** Opens the screens where the paid edition is bought, at its price or on sale. */
object Purchases {
    @JvmStatic
    fun openBuyScreen(activity: Activity, productId: Int) = PurchaseScreen.open(activity, productId)

    /**
     * isAuto is passed on to the sale launcher unchanged.
     */
    @JvmStatic
    fun openSale(activity: Activity, isAuto: Boolean) = SaleActivityLauncher.open(activity, isAuto)
}
