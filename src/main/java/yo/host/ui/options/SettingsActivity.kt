package yo.host.ui.options

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import locale.Settings

/**
 * The app's settings, as far as the main screen goes: their actions that the main screen carries
 * out. A tap returns the action's id as the result code.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The numbers are the result codes the caller reads; they skip values, so match by number,
        // not by position.
        val actions = listOf(1 to "Subscription", 5 to "Support", 7 to "Set As Wallpaper", 8 to "Getting started",
            9 to "Check for update", 10 to "Rate YoWindow", 11 to "Report weather")
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            for ((code, label) in actions) {
                addView(Button(context).apply {
                    text = Settings.get(label)
                    setOnClickListener {
                        // Leaving with back gives RESULT_CANCELED, 0, which no action here uses.
                        setResult(code)
                        finish()
                    }
                })
            }
        })
    }
}
