/*
 * Stores the Application as the app context when the process starts.
 */
package yo.app

import android.app.Application
import platform.AppContextProvider

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextProvider.get().context = this
    }
}
