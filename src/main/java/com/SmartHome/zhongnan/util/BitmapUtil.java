/*
 * Decodes image files at a reduced size and stretches bitmaps to exact dimensions.
 */
package com.SmartHome.zhongnan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtil {

    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight. Clearing the flag makes the second
        // decode return pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int h = options.outHeight;
        int w = options.outWidth;
        int inSampleSize = 1;

        // Takes the smaller of the two rounded ratios, then rounds 3 to 6 up to 4 and 7 up to 8.
        // For example, 4000x3000 down to 1000x1000 gives ratios 3 and 4, so 3, which becomes 4.
        if (h > height || w > width) {
            final int hr = Math.round((float) h / height);
            final int wr = Math.round((float) w / width);
            inSampleSize = hr < wr ? hr : wr;
            if (inSampleSize >= 3 && inSampleSize < 6.5) inSampleSize = 4;
            else if (inSampleSize >= 6.5 && inSampleSize < 8) inSampleSize = 8;
        }
        return inSampleSize;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so the aspect ratio is not kept: 200x100 to 100x100 uses
        // 0.5 and 1.0.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, false);
        return newbmp;
    }
}
