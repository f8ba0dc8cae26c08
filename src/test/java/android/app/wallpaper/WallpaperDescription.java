package android.app.wallpaper;

/**
 * Host patch for Robolectric: its WallpaperManager shadow names this Android 16 class in a method
 * signature, which android-all 15 lacks, so WallpaperManager could not load at all. An empty class
 * of that name lets it load; nothing uses it on SDK 35.
 */
public final class WallpaperDescription {
}
