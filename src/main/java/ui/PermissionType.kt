package ui

/** A kind of permission the app asks for. */
enum class PermissionType { STORAGE, LOCATION, NOTIFICATION }
