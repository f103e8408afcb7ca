package yo.tv

import app.home2.MainFragment

/** On a TV the main screen is the same fragment. */
typealias TvFragment = MainFragment
