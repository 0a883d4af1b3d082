// Test-only stand-in for the framework class of Android 16 (API 36) that Robolectric 4.18.1's
// ShadowWallpaperManager names in its fields and methods. The android-all jar of API 35 used here
// lacks it, so without this class WallpaperManager cannot even be loaded under Robolectric.
package android.app.wallpaper;

public final class WallpaperDescription {
}
