package yo.skyeraser.activity

import app.ExtrasActivity

/** The editor that makes a landscape of a photo. */
class SkyEraserActivity : ExtrasActivity()
