package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its fields, so the
 * shadow (and with it every WallpaperManager call) fails to load on the SDK 35 runtime, which
 * lacks it. Nothing on SDK 35 uses it: the empty class only lets the shadow load.
 */
public final class WallpaperDescription {
}
