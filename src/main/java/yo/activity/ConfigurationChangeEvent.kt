package yo.activity

import android.content.res.Configuration
import rs.lib.mp.event.Event

/** The activity's configuration changed to [config]. */
class ConfigurationChangeEvent(val config: Configuration) : Event("configurationChange")
