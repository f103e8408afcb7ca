package yo.location.ui.mp.properties

import app.ExtrasActivity

/** The properties of a location. */
class LocationPropertiesActivity : ExtrasActivity()
