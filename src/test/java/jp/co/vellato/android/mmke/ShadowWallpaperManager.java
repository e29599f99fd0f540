/*
 * Replaces WallpaperManager under Robolectric so that a bitmap given to setBitmap comes back from
 * getDrawable. The bitmap sits in one static field shared by every instance, and only reset clears
 * it, so it survives from one test to the next until then.
 */
package jp.co.vellato.android.mmke;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The host's system wallpaper: Robolectric's own WallpaperManager shadow fails at sdk 35. */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected Drawable getDrawable() {
        // Before any setBitmap, or after reset, the drawable wraps a null bitmap.
        return new BitmapDrawable(wallpaper);
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
