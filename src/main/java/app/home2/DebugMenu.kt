/*
 * Builds a debug list dialog once, on the first call to show(), and reuses it after that. The
 * items in the list depend on the build flags and the licence state at that moment. Each item
 * carries a string id. DebugMenuItemClickListener matches that id and either calls the outer
 * menu's private helpers, calls the window's controllers or calls session-wide controllers. The
 * two URL items open an editor dialog, and saveUrl writes the edited text into DebugOptions
 * overrides.
 */
package app.home2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.AppWindow
import platform.AppContextProvider
import device.DeviceInfo
import core.Log
import diagnostics.MemoryStats
import files.FileUtils
import locale.Settings as Translator
import rs.lib.mp.pixi.SpriteTreeDumper
import session.AppSession
import storage.StoragePaths
import core.BuildFlags
import yo.app.R
import yo.host.worker.CheckShowcaseVersionWorker
import yo.lib.android.SimpleMenuAdapter
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.server.YoServer
import yo.tv.TvFragment
import java.io.File

class DebugMenu(private val win: AppWindow) {
    /**
     * Ids for the two URL items. The list items, showUrlDialog, saveUrl and the click listener all
     * compare against these same ids, so changing one value changes every branch that uses it.
     */
    private val serverId = "server"
    private val mapServerId = "mapServer"

    private val activity: Activity get() = win.activity

    /**
     * Deletes three directories: the landscape server cache, "appdata" under the app's filesDir,
     * and "appdata" under the StoragePaths data dir. Only the first deletion result is logged. The
     * toast is shown whatever the deletions return.
     */
    private fun clearLandscapeCache() {
        val androidContext = AppContextProvider.instance.context
        val landscapesDir = File(LandscapeServer.getCachePath())
        val deleted = FileUtils.deleteDirectory(landscapesDir)
        Log.print("cleanLandscapeCache(), after deleteDirectory(), dir=$landscapesDir, result=$deleted")

        val cacheDir = File(androidContext.filesDir, "appdata")
        FileUtils.deleteDirectory(cacheDir)

        val cacheDir2 = File(StoragePaths.getDataDir(androidContext), "appdata")
        FileUtils.deleteDirectory(cacheDir2)

        Toast.makeText(activity, "Cache cleaned", Toast.LENGTH_SHORT).show()
    }

    /**
     * The base list has six items. Internal builds insert Server at index 0 and then Map server at
     * index 1. A free edition with an unlimited licence then inserts Discard unlimited at index 0,
     * which pushes the server items down. For example, with both conditions true the list starts
     * Discard unlimited, Server, Map server, Test 2. Debug builds append their items at the end,
     * and the old organizer item is added only on TV devices.
     */
    private fun buildMenuDialog(): AlertDialog {
        val context = win.activity
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.simple_list_layout, null)
        val dataList = mutableListOf(
            SimpleMenuAdapter.Item("Test 2", "test2"),
            SimpleMenuAdapter.Item("Dump Sprite Tree", "dumpSpriteTree"),
            SimpleMenuAdapter.Item("Dump Device info", "dumpMemory"),
            SimpleMenuAdapter.Item("Dump Options", "dumpOptions"),
            SimpleMenuAdapter.Item("Call garbage collector", "gc"),
            SimpleMenuAdapter.Item("Clean landscape cache", "cleanLandscapeCache")
        )
        if (BuildFlags.isInternal) {
            dataList.add(0, SimpleMenuAdapter.Item("Server", serverId))
            dataList.add(1, SimpleMenuAdapter.Item("Map server", mapServerId))
        }
        if (YoModel.isFree && YoModel.licenseManager.isUnlimited) {
            dataList.add(0, SimpleMenuAdapter.Item("Discard unlimited", "discardUnlimited"))
        }
        if (BuildFlags.isDebug) {
            dataList.add(SimpleMenuAdapter.Item("Temperature leap notification", "temperatureLeapNotification"))
            dataList.add(SimpleMenuAdapter.Item("Rain notification", "rainNotification"))
            dataList.add(SimpleMenuAdapter.Item("TimeSwipeTutorial", "timeSwipeTutorial"))
            if (DeviceInfo.isTv()) {
                dataList.add(SimpleMenuAdapter.Item("Old landscape organizer", "oldLandscapeOrganizer"))
            }
        }
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        // The dialog is created before the adapter and listener are attached, so the listener can
        // hold it and dismiss it after an action.
        val dialog = builder.create()
        val fragment = win.fragment
        val listView = view.findViewById<ListView>(R.id.list)
        listView.adapter = SimpleMenuAdapter(
            context,
            R.layout.simple_list_item,
            R.id.simple_list_item,
            dataList.toTypedArray()
        )
        // The listener gets the fragment captured here. Later actions cast it to a concrete
        // fragment type.
        listView.onItemClickListener = DebugMenuItemClickListener(listView, this, dialog, fragment)
        return dialog
    }

    /**
     * Cached dialog. It stays null until the first show() and is kept for the life of this menu.
     */
    private var dialog: AlertDialog? = null

    /**
     * Only the first call builds the dialog. Later calls show the same instance, so the item list
     * reflects the flags as they were at the first call.
     */
    fun show() {
        val dialog = this.dialog
            ?: buildMenuDialog().also { this.dialog = it }
        dialog.show()
    }

    /**
     * Requires a billing model and throws IllegalStateException when it is null. Each subscription
     * flag is cleared only if it is set, and the trial is discarded only while one is active.
     */
    private fun resetLicenseState() {
        val licenseManager = YoModel.licenseManager
        val billingModel = licenseManager.billingModel ?: throw IllegalStateException("Required value was null.")
        if (billingModel.isUnlimitedSubscribed) {
            billingModel.isUnlimitedSubscribed = false
        }
        if (billingModel.isUnlockedForPeople) {
            billingModel.isUnlockedForPeople = false
        }
        if (licenseManager.isTrial) {
            licenseManager.discardTrial()
        }
    }

    /**
     * Prefills the editor with the stored override if there is one, otherwise with the current
     * default: YoServer's URL for the server id, or a remote-config value for the map server id.
     * Any other id throws. A null result throws before the text is set.
     */
    private fun showUrlDialog(id: String, title: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_TEXT

        var urlString: String? = if (id == serverId) {
            DebugOptions.serverUrl ?: YoServer.serverUrl
        } else if (id == mapServerId) {
            DebugOptions.mapServerUrl ?: run { AppSession.instance.remoteConfig.getString("foreca_radar_base_url") }
        } else {
            throw IllegalStateException("Unexpected id=$id")
        }
        if (urlString == null) throw IllegalStateException("Required value was null.")
        input.setText(urlString)
        if (id == serverId) {
            // Cursor goes right before the domain suffix, or to the end when there is none
            val length = urlString.length
            var n = urlString.indexOf(".weatherhost.example")
            if (n == -1) n = length
            input.setSelection(n)
        }
        builder.setView(input)
        // OK passes the raw text to saveUrl. Cancel only cancels the dialog and leaves the stored
        // values unchanged.
        builder.setPositiveButton("OK") { dialog, which -> saveUrl(id, input.text.toString()) }
        builder.setNegativeButton(Translator.translate("Cancel")) { dialog, which -> dialog.cancel() }
        val dialog = builder.create()
        val window = dialog.window!!
        // Asks for the keyboard to be visible when the dialog window opens. The window is asserted
        // non-null because the dialog has already been created.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        // The keyboard calls are posted to the view's queue, so they run after the focus change
        // has finished. Focus gained shows the keyboard and focus lost hides it from the view's
        // window.
        input.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                view.post {
                    val context = activity
                    val inputMethodManager =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (hasFocus) {
                        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
        // Focus is requested after the listener is attached, so this first focus gain also goes
        // through the listener.
        input.requestFocus()
    }

    /**
     * An empty string clears the override by storing null. For the server id, YoServer then falls
     * back to a built-in default URL. For the map server id only the override changes. Any other
     * id is ignored.
     */
    private fun saveUrl(id: String, url: String) {
        var savedUrl: String? = url
        if (url == "") {
            savedUrl = null
        }
        if (id == serverId) {
            DebugOptions.serverUrl = savedUrl
            YoServer.serverUrl = savedUrl ?: "http://android1.weatherhost.example"
        } else if (id == mapServerId) {
            DebugOptions.mapServerUrl = savedUrl
        }
    }

    /**
     * Dispatches a click by the clicked item's string id. It keeps the dialog so that most actions
     * can dismiss it, and it keeps the fragment for the fragment-specific actions.
     */
    class DebugMenuItemClickListener(
        private val listView: ListView,
        private val menu: DebugMenu,
        private val dialog: AlertDialog,
        private val fragment: Fragment
    ) : AdapterView.OnItemClickListener {

        /**
         * The server, map-server and tutorial ids are checked by separate ifs before the when. An
         * id that matches none of them does nothing. The dump, gc and organizer actions leave the
         * dialog open. The tutorial dismisses the dialog only from inside the task posted to the
         * window's thread.
         */
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val item = listView.adapter.getItem(position) as SimpleMenuAdapter.Item
            val action = item.id
            if (action == menu.serverId) {
                menu.showUrlDialog(menu.serverId, "Server URL")
                dialog.dismiss()
            }
            if (action == menu.mapServerId) {
                menu.showUrlDialog(menu.mapServerId, "Map server URL")
                dialog.dismiss()
            }
            if (action == "timeSwipeTutorial") {
                menu.win.threadController.post {
                    menu.win.homeController.startTimeSwipeTutorial()
                    dialog.dismiss()
                }
            }
            when (action) {
                "dumpSpriteTree" -> dumpSpriteTree()
                "dumpOptions" -> dumpOptions()
                "gc" -> Runtime.getRuntime().gc()
                "dumpMemory" -> dumpMemory()
                "oldLandscapeOrganizer" -> (fragment as TvFragment).landscapeOrganizerController.navigate(null)
                "newLandscapesGuide" -> {
                    dialog.dismiss()
                    if (fragment is MainFragment) {
                        fragment.testController.showDebugScreen()
                    }
                }
                "test2" -> {
                    (fragment as MainFragment).testController.resetUpgradeFlag()
                    dialog.dismiss()
                }
                "cleanLandscapeCache" -> {
                    menu.clearLandscapeCache()
                    dialog.dismiss()
                }
                "checkShowcaseUpdates" -> {
                    // Schedules the showcase version check with a 1000 ms argument, using the
                    // session's context.
                    CheckShowcaseVersionWorker.schedule(
                        1000L,
                        AppSession.instance.context
                    )
                    dialog.dismiss()
                }
                "rainNotification" -> {
                    AppSession.instance.rainNotificationController.testNotification()
                    dialog.dismiss()
                }
                "temperatureLeapNotification" -> {
                    AppSession.instance.temperatureLeapController.testNotification()
                    dialog.dismiss()
                }
                "discardUnlimited" -> {
                    menu.resetLicenseState()
                    dialog.dismiss()
                }
            }
        }

        /**
         * Dumps the sprite tree on the window's thread. Throws if the landscape controller has no
         * stage yet.
         */
        private fun dumpSpriteTree() {
            menu.win.threadController.post {
                val stage =
                    menu.win.landscapeController.stage ?: throw IllegalStateException("Required value was null.")
                Log.print(SpriteTreeDumper.dump(stage))
            }
        }

        private fun dumpOptions() {
            // Options are read on the window's thread before they are printed.
            menu.win.threadController.post { Log.print(YoModel.options.toString()) }
        }

        /**
         * Runs System.gc() first so that the memory statistics are taken right after a collection
         * request.
         */
        private fun dumpMemory() {
            System.gc()
            val text = MemoryStats.describe()
            Log.print(text)
        }
    }
}
