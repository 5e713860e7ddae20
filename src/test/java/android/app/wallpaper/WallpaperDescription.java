// Stand-in for android.app.wallpaper.WallpaperDescription (Android SDK 36), which the SDK 35 jar
// the tests run on lacks. Robolectric's ShadowWallpaperManager names it in method signatures, so
// without it WallpaperManager cannot be loaded under test. Nothing calls it on SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
