package yo.host.ui.options

import app.ExtrasActivity

/** The weather settings: units and providers. */
class WeatherSettingsActivity : ExtrasActivity()
