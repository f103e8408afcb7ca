package storage

/** What the storage wizard sets up: moving the landscapes to the app's folder. */
enum class StorageAccessMode { MIGRATION }
