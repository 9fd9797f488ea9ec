/*
 * Makes a circular copy of a bitmap. The square is cut from the middle of the longer side, and the
 * circle is drawn as a mask through which the picture is composited.
 */
package com.renrelio.hybrid.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Round profile and community pictures.
 */
public class ImageHelper {

    /**
     * Crops the bitmap to a circle on the shorter side.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // For a 200×100 bitmap, size is 100, left is (200−100)/2 = 50 and top is 0, so the source
        // square is (50,0)–(150,100).
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Rect source = new Rect(left, top, left + size, top + size);
        Rect target = new Rect(0, 0, size, size);

        // The output starts fully transparent, so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(new RectF(target), paint);
        // SRC_IN keeps the bitmap's pixels only where the oval is already opaque. It is set after
        // the oval is drawn, so the oval itself is drawn normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, source, target, paint);
        return output;
    }
}
