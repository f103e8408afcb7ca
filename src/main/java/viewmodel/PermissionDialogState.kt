package viewmodel

import ui.PermissionCallback

/** The permissions dialog to show, with the callback of its answer. */
class PermissionDialogState(val callback: PermissionCallback?)
