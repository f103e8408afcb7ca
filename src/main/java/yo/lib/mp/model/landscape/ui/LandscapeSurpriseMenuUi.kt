package yo.lib.mp.model.landscape.ui

/** The surprise menu items that a landscape's manifest offers. */
class LandscapeSurpriseMenuUi(val children: List<Item>?) {
    /**
     * children and emoji may each be null.
     */
    class Item(val id: String, val label: String, val emoji: String?)
}
