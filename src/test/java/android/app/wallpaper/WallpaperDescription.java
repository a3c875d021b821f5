package android.app.wallpaper;

/**
 * Stand-in for the host: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its
 * method signatures, and SDK 35 lacks it, so WallpaperManager could not load at all without it.
 */
public final class WallpaperDescription {
}
