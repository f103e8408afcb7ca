package yo.host.ui.options

import app.ExtrasActivity

/** The app's settings. */
class SettingsActivity : ExtrasActivity()
