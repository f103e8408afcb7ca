package yo.radar

import app.ExtrasActivity

/** The weather radar around a place. */
class RadarActivity : ExtrasActivity()
