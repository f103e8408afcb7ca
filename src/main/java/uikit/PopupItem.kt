package uikit

/** An item of a popup menu: the id its receiver acts on, and its text. */
class PopupItem(val id: Int, val text: String)
