/*
 * Builds and shows a dialog menu of landscape surprises, mini-modes and, for some licenses and
 * builds, promotional links, and acts on the item the user taps. Each showMenu call refills one
 * shared items list: landscape entries from the current landscape's manifest first, then fixed
 * entries, then promotional ones. The dialog and its adapter are created on the first call only
 * and reused afterwards. A tap logs an analytics event and goes to onItemSelected, which runs a
 * fixed action or opens a landscape id found in itemIds. Landscape work is posted to the main
 * screen's thread queue.
 */
package app.home2

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import common.AnalyticsConstants
import core.Log
import football.FootballMode
import locale.Settings
import java.util.Locale
import core.Analytics
import core.BuildFlags
import rs.lib.mp.thread.ThreadQueue
import session.AppSession
import yo.app.R
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi
import app.AppWindow as MainScreen

class SurpriseMenuController(private val host: OverflowMenuController) {

    /**
     * Set together with dialog in showMenu, so it is initialized whenever dialog is non-null.
     */
    private lateinit var surpriseMenuAdapter: OverflowMenuAdapter
    private val items = ArrayList<MenuItem>()
    /**
     * Maps the generated ids of manifest items to their landscape ids, in insertion order; fixed
     * ids never enter it.
     */
    private val itemIds: MutableMap<Int, String> = LinkedHashMap()
    private var dialog: AlertDialog? = null

    /**
     * Each task posted here first checks isCancelled and returns early, so nothing is opened once
     * the queue is cancelled.
     */
    val threadQueue: ThreadQueue
        get() = mainScreen.threadQueue

    val mainScreen: MainScreen
        get() = host.fragment.win

    private fun openAmelie() = threadQueue.add {
        if (threadQueue.isCancelled) return@add
        mainScreen.landscapeController.landscapeManager.landscapeLoader.openLandscape("amelie")
    }

    private fun openFiesta() = threadQueue.add {
        if (threadQueue.isCancelled) return@add
        mainScreen.landscapeController.landscapeManager.landscapeLoader.openLandscape("fiesta")
    }

    /**
     * If no app can handle the link, a localized error toast is shown; any other failure is
     * logged. The analytics event is sent afterwards in either case.
     */
    private fun openFillwordsLink() {
        val activity = mainScreen.activity
        val uri: Uri = Uri.parse("https://redirect.appmetrica.yandex.com/serve/98731354010690882")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(activity, Settings.localize("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.logException(e)
        }

        // fillwords special purpose analytics
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["name"] = "fillwords_menu_item_tap"
        Analytics.logEvent(AnalyticsConstants.CATEGORY_ACTION, bundle)
    }

    /**
     * Creates a FootballMode only when the challenge feature has none, so a repeated tap keeps the
     * existing mode.
     */
    private fun startFootball() {
        threadQueue.add {
            if (threadQueue.isCancelled) return@add
            val feature = mainScreen.getChallengeFeature()
            if (feature.footballMode == null) {
                feature.setFootballMode(FootballMode(mainScreen))
            }
        }
    }

    /**
     * Fixed ids are all below 100 and itemIds keys start at 100, so for any id only one path acts:
     * either the when branch or the landscape lookup.
     */
    private fun onItemSelected(id: Int) {
        when (id) {
            ID_AMELIE -> openAmelie()
            ID_FIESTA -> openFiesta()
            ID_FOOTBALL -> startFootball()
            ID_SNOWGLOBUS -> openSnowglobusStore()
            ID_FILLWORDS_LINK -> openFillwordsLink()
        }
        val landscapeId = itemIds[id]
        landscapeId?.let {
            threadQueue.add {
                if (threadQueue.isCancelled) return@add
                mainScreen.landscapeController.landscapeManager.landscapeLoader.openLandscape(it)
            }
        }
    }

    /**
     * Uses the same error handling as openFillwordsLink, but sends no analytics event.
     */
    private fun openSnowglobusStore() {
        val activity = mainScreen.activity
        val intent: Intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=com.snowglobus.android")
        )
        try {
            activity.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(activity, Settings.localize("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.logException(e)
        }
    }


    /**
     * Throws IllegalStateException when there is no selected location, no landscape collection for
     * it, or no current language on the promotional path.
     */
    fun showMenu() {
        val featureFlags = AppSession.getCurrent().featureFlags
        items.clear()
        val selectedId = checkNotNull(YoModel.locationManager.selectedId)
        val collection = LandscapeInfoCollection.get(
            YoModel.landscapeManager.resolveLandscapeIdForLocationId(
                selectedId
            )
        )
        if (collection == null) {
            throw IllegalStateException("Required value was null.")
        }
        if (collection.hasManifest) {
            val surpriseMenu: LandscapeSurpriseMenuUi? = collection.manifest.surpriseMenuUi
            itemIds.clear()
            // Example: a manifest with three children gives ids 100, 101 and 102, each mapped in
            // itemIds to its child's id.
            var landscapeIndex = ID_DYNAMIC_LANDSCAPES
            surpriseMenu?.let { menu ->
                menu.children?.let {
                    for (child in it) {
                        itemIds[landscapeIndex] = child.id
                        val item = MenuItem(landscapeIndex, -1, Settings.localize(child.label))
                        item.emoji = child.emoji
                        items.add(item)
                        landscapeIndex++
                    }
                }
            }
        }

        (MenuItem(ID_FOOTBALL, -1, Settings.localize("Football"))).apply { emoji = "\u26BD" }
            .also { items.add(it) }
        (MenuItem(ID_FIESTA, -1, Settings.localize("Fiesta"))).apply { emoji = "\uD83C\uDF88" }
            .also { items.add(it) }
        // The cloud item is added only while host.isCloudy is true.
        if (host.isCloudy) {
            (MenuItem(ID_AMELIE, -1, Settings.localize("Amelie"))).apply { emoji = "\u2601" }
                .also { items.add(it) }
        }
        val licenseManager = YoModel.licenseManager
        // Promotional items are added only for free, non-trial licenses, outside the excluded
        // store and outside preview and demo builds.
        if (licenseManager.isFree && !licenseManager.isTrial && YoModel.store != Store.HUAWEI && !BuildFlags.isPreview && !BuildFlags.isDemo) {
            val language = Settings.currentLanguage()
            if (language == null) {
                throw IllegalStateException("Required value was null.")
            }
            // The language tag is normalized and lowercased, so only the "ru" tag selects the
            // localized name.
            val lowerTag = Settings.normalize(language).lowercase(Locale.getDefault())
            val snowName = if ("ru" == lowerTag) {
                "\u0421\u043D\u043E\u0443 \u0413\u043B\u043E\u0431\u0443\u0441"
            } else {
                "Snow Globus"
            }

            MenuItem(
                ID_SNOWGLOBUS,
                -1,
                "$snowName - ${Settings.localize("Ad")}"
            ).apply { emoji = "\uD83C\uDF84" }
                .also { items.add(it) }
            // This item also needs the feature flag, and it is the only one here marked isAd and
            // given a drawable icon.
            if (featureFlags.isEnabled("fillwords_show_menu_item")) {
                MenuItem(
                    ID_FILLWORDS_LINK,
                    -1,
                    "\u0418\u0433\u0440\u0430 \u0432 \u0441\u043B\u043E\u0432\u0430 - ${Settings.localize("Ad")}"
                ).apply {
                    iconRes = R.drawable.fillwords_72x72
                    isAd = true
                }.also {
                    items.add(it)
                }
            }
        }
        // The click callback reads items[index] at tap time, so it sees the list as refilled by
        // the latest showMenu. Later calls only notify the existing adapter.
        if (dialog == null) {
            surpriseMenuAdapter = OverflowMenuAdapter(host.activity, items)
            dialog = SurpriseMenuDialogs.create(
                host.activity,
                surpriseMenuAdapter
            ) { index ->
                val item = items[index]
                val id = item.id
                val bundle: MutableMap<String, String?> = HashMap()
                bundle["name"] = "menu_surprise"
                Analytics.logEvent(AnalyticsConstants.CATEGORY_ACTION, bundle)
                onItemSelected(id)

            }
        } else {
            surpriseMenuAdapter.notifyDataSetChanged()
        }
        val menu = dialog!!
        menu.show()
    }

    companion object {
        private const val ID_FOOTBALL = 1
        private const val ID_FIESTA = 2
        private const val ID_AMELIE = 3
        private const val ID_SNOWGLOBUS = 11
        private const val ID_FILLWORDS_LINK = 12

        /**
         * Ids of landscape menu items start from this number.
         */
        private const val ID_DYNAMIC_LANDSCAPES = 100
    }
}
