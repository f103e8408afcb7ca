package yo.weather.ui.mp

import app.ExtrasActivity

/** The settings of the current weather's source. */
class CurrentWeatherSettingsActivity : ExtrasActivity()
