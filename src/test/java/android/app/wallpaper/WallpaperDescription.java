package android.app.wallpaper;

/**
 * Mends the test host: Robolectric's WallpaperManager shadow names this class, which the
 * android-all jar of SDK 35 lacks.
 */
public class WallpaperDescription {
}
