package app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen of the larger app that the main screen only starts: it shows what it was given, the
 * extras and data of its intent.
 */
open class ExtrasActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // Keys are sorted for a stable order; no extras gives no lines, and the data string, when
        // present, comes first.
        val lines = extras?.keySet()?.sorted()?.map { "$it: ${extras.get(it)}" } ?: emptyList()
        setContentView(TextView(this).apply {
            text = (listOfNotNull(intent.dataString) + lines).joinToString("\n")
            setPadding(32, 32, 32, 32)
        })
    }
}
