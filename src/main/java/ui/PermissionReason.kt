package ui

/** Why the app asks for a permission, which its explanation tells. */
enum class PermissionReason { SAVE_LANDSCAPE, OPEN_LANDSCAPE, MIGRATION }
