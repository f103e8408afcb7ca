package app.ui.skin

import rs.lib.mp.gl.ui.Button

/**
 * A button that the theme dresses with the background skin and its medium font.
 */
class SkinnedButton : Button()
