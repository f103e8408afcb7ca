package yo.lib.mp.model

import options.Options

/**
 * The app's model: its options and its licence.
 */
object YoModel {
    val options = Options
    val licenseManager = LicenseManager()
}
