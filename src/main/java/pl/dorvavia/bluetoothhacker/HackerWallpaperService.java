/*
 * Provides a live wallpaper that paints one drawable resource stretched to the surface size.
 * onSurfaceChanged records the surface dimensions and, when no bitmap is held, decodes one through
 * loadBitmap, which then draws it. onVisibilityChanged redraws whenever the wallpaper becomes
 * visible, and onSurfaceDestroyed drops the bitmap so the next surface change decodes again.
 * Decoding first shrinks the image by an integer sample factor, then scales it to the exact size.
 */
package pl.dorvavia.bluetoothhacker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class HackerWallpaperService extends WallpaperService  
{   
    @Override 
    public Engine onCreateEngine() { return new WallpaperEngine(); }
     
    private class WallpaperEngine extends Engine  
    {      
        private int wallpaperRes; 
        private int surfaceWidth; 
        private int surfaceHeight;
        private Bitmap bitmap; 
                  
        /**
         * Guards bitmap so that loadBitmap's assignment and drawFrame's read do not overlap.
         */
        private Object bitmapLock = new Object(); 
          
        public WallpaperEngine()  
        { super(); } 
          
        @Override 
        public void onVisibilityChanged(boolean visible) 
        {            
            if (visible) drawFrame();     
        }        
         
        @Override 
        public void onSurfaceDestroyed(SurfaceHolder holder)  
        { 
            super.onSurfaceDestroyed(holder); 
            // Releasing the bitmap makes the next onSurfaceChanged decode a fresh one at the
            // then-current size.
            bitmap = null;            
            System.gc(); 
        }         
         
        @Override 
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
        {  
            surfaceWidth = width; 
            surfaceHeight = height;             
            // The size fields are set before this call because the decode scales to them.
            if  (bitmap == null) loadBitmap(wallpaperRes);  
            super.onSurfaceChanged(holder, format, width, height);    
        }         
                 
        private void drawFrame() 
        {  
            final SurfaceHolder holder = getSurfaceHolder();            
            Canvas c = null; 
            try 
            {   
                // lockCanvas can return null when the surface is not ready; the draw is then
                // skipped and the finally block unlocks nothing.
                c = holder.lockCanvas(); 
                synchronized (bitmapLock) 
                {             
                    if (c != null && bitmap != null) 
                    {    
                        // Drawn at the origin with no paint, since the bitmap already has the
                        // surface's width and height.
                        c.drawBitmap(bitmap, 0, 0, null);                                 
                    }                     
                } 
            }  
            finally 
            {  
                if (c != null) holder.unlockCanvasAndPost(c);  
            }  
        } 
 
        private void loadBitmap(int resId) 
        {                     
            synchronized (bitmapLock) 
            { bitmap = decodeScaled(getResources(), R.drawable.wall, surfaceWidth, surfaceHeight); } 
             
            drawFrame();  
        } 
    } 
     
    public static Bitmap decodeScaled(Resources res, int resId, int reqWidth, int reqHeight) 
    { 
        // createScaledBitmap stretches to exactly reqWidth by reqHeight, so the aspect ratio is
        // not kept; the filter flag smooths the resize.
        return Bitmap.createScaledBitmap(decodeSampled(res, resId, reqWidth, reqHeight), reqWidth, reqHeight, true);
    } 
     
    private static Bitmap decodeSampled(Resources res, int resId, int reqWidth, int reqHeight) 
    {             
        final BitmapFactory.Options options = new BitmapFactory.Options(); 
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the size
        // is known before the real decode.
        options.inJustDecodeBounds = true; 
        BitmapFactory.decodeResource(res, resId, options); 
         
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); 
         
        options.inJustDecodeBounds = false; 
        return BitmapFactory.decodeResource(res, resId, options); 
    }    
     
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)  
    {         
        final int height = options.outHeight; 
        final int width = options.outWidth; 
        int inSampleSize = 1; 
   
        // The factor is the ratio along the shorter side. A 2000x1500 image for a 500x500 surface
        // gives round(1500/500) = 3, which the decoder rounds down to a power of two, 2. Images no
        // larger than the request in either dimension keep 1.
        if (height > reqHeight || width > reqWidth)  
        { 
            if (width > height)  
            { 
                inSampleSize = Math.round((float)height / (float)reqHeight); 
            }  
            else 
            { 
                inSampleSize = Math.round((float)width / (float)reqWidth); 
            } 
        } 
        return inSampleSize; 
    } 
}
