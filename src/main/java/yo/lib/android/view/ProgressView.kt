package yo.lib.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A spinning progress bar with a line of text under it.
 */
class ProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val text = TextView(context)

    /**
     * Children are added in order: the bar on top, the text under it.
     */
    init {
        orientation = VERTICAL
        addView(ProgressBar(context))
        addView(text)
    }

    fun setText(value: String) {
        text.text = value
    }
}
