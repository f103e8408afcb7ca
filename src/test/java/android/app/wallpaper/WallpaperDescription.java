// Test helper: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the SDK 35
// android-all jar lacks; without it WallpaperManager can't be loaded in tests.
package android.app.wallpaper;

/**
 * Stays empty: loading needs only the class to exist.
 */
public final class WallpaperDescription {
}
