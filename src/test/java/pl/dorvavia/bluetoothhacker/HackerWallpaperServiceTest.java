/*
 * Checks HackerWallpaperService's engine by drawing onto an in-memory bitmap. A BaseSurfaceHolder
 * whose lockCanvas wraps that bitmap is set into the engine by reflection, so each frame the
 * engine draws lands in screen, where the tests read pixels. The tests confirm the manifest
 * declares the wallpaper, that drawing happens only while visible, that the scaled bitmap keeps
 * its first size until the surface is destroyed, and that decodeScaled returns exactly the
 * requested size.
 */
package pl.dorvavia.bluetoothhacker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import com.android.internal.view.BaseSurfaceHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HackerWallpaperServiceTest {

    /**
     * The pixel value expected wherever the wall bitmap is drawn.
     */
    private static final int WALL = 0xff004d40;

    /** The screen that the engine draws on: a bitmap behind the engine's own surface holder. */
    private final Bitmap screen = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
    /**
     * Only the canvas methods matter here. lockCanvas hands the engine a canvas over screen, and
     * onAllowLockCanvas returning true lets the lock go ahead.
     */
    private final BaseSurfaceHolder holder = new BaseSurfaceHolder() {
        public void onUpdateSurface() {}
        public void onRelayoutContainer() {}
        public boolean onAllowLockCanvas() { return true; }
        public boolean isCreating() { return false; }
        public void setFixedSize(int width, int height) {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Canvas lockCanvas() { return new Canvas(screen); }
        public void unlockCanvasAndPost(Canvas canvas) {}
    };

    /**
     * The engine reads its surface holder from mSurfaceHolder, so the test's holder is set there
     * before any callback runs.
     */
    private WallpaperService.Engine engine() {
        WallpaperService.Engine engine = Robolectric.setupService(HackerWallpaperService.class).onCreateEngine();
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
        return engine;
    }

    @Test
    public void declaredWallpaperDrawsTheWallWhenVisible() {
        // The manifest must declare the service for the wallpaper action, guarded by
        // BIND_WALLPAPER and pointing at R.xml.wallpaper.
        Intent wallpaper = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(wallpaper, PackageManager.GET_META_DATA).get(0).serviceInfo;
        assertEquals(HackerWallpaperService.class.getName(), info.name);
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.permission);
        assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));

        WallpaperService.Engine engine = engine();
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 90, 160);
        // Clearing to 0 after the surface change means any colour left afterwards came from the
        // visibility callbacks.
        screen.eraseColor(0);
        engine.onVisibilityChanged(false);
        assertEquals(0, screen.getPixel(45, 80));
        // Once visible, the wall fills the surface from its centre to its last pixel at 89, 159.
        engine.onVisibilityChanged(true);
        assertEquals(WALL, screen.getPixel(45, 80));
        assertEquals(WALL, screen.getPixel(89, 159));
    }

    @Test
    public void bitmapKeepsItsSizeUntilTheSurfaceIsDestroyed() {
        WallpaperService.Engine engine = engine();
        // The bitmap is scaled on the first change, to 45 by 80. The second change keeps it, so
        // pixel 44, 79 is wall while 60, 100 stays 0.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 45, 80);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 90, 160);
        engine.onVisibilityChanged(true);
        assertEquals(WALL, screen.getPixel(44, 79));
        assertEquals(0, screen.getPixel(60, 100));

        engine.onSurfaceDestroyed(holder);
        // Destroying the surface drops the bitmap, so the next change rescales it to 90 by 160 and
        // draws the wall at 60, 100.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 90, 160);
        assertEquals(WALL, screen.getPixel(60, 100));
    }

    @Test
    public void wallIsScaledToExactlyTheSurfaceSize() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The sizes include a smaller one, a narrow one whose aspect ratio differs from the
        // screen's, and a larger one, all expected to come back exactly as asked.
        int[][] sizes = {{45, 80}, {30, 160}, {300, 500}};
        for (int[] size : sizes) {
            Bitmap bitmap = HackerWallpaperService.decodeScaled(res, R.drawable.wall, size[0], size[1]);
            assertEquals(size[0], bitmap.getWidth());
            assertEquals(size[1], bitmap.getHeight());
        }
    }
}
