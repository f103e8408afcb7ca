package session

import yo.lib.mp.model.YoModel

/**
 * The app's run: its model.
 */
class AppSession private constructor() {
    private val model = YoModel()

    fun getModel(): YoModel = model

    companion object {
        private val instance = AppSession()

        @JvmStatic
        fun getInstance(): AppSession = instance
    }
}
