package app.home2

import androidx.fragment.app.Fragment
import billing.Purchases

/** The subscription of the free edition: its purchase screen (billing answers unpaid). */
class SubscriptionController(private val fragment: Fragment) {
    fun start() {
    }

    fun openSubscription(productId: Int) {
        // Throws when the fragment is not attached to an activity.
        Purchases.openBuyScreen(fragment.requireActivity(), productId)
    }

    fun onResume() {
    }

    fun dispose() {
    }
}
