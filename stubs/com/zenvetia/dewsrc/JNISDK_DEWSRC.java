/*
 * Replacement, in Java, for the maker's native dewarp and rotate library: it maps a quadrilateral
 * of a JPEG to an upright rectangle, and rotates a JPEG by quarter turns, with the framework's
 * Bitmap and Canvas classes. Paths are String.getBytes() with no terminator.
 */
package com.zenvetia.dewsrc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

public class JNISDK_DEWSRC {

    private static int sLongEdge = 0;

    /** The long side, in pixels, of the next dewarp's output. */
    public static void SetLongEdge(int longEdge) {
        sLongEdge = longEdge;
    }

    /**
     * Corners are four x,y pairs in source pixels: the picture's bottom-left, bottom-right,
     * top-left and top-right as the screen showed them. Writes the upright rectangle as a JPEG to
     * outPath and returns its length in bytes, or a negative value on failure.
     */
    public static int daqdewarping(byte[] jpeg, int a, int[] corners, int b, int c, int d,
                                   byte[] path, byte[] outPath) {
        if (jpeg == null) {
            return -1;
        }
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null) {
            return -1;
        }
        float[] src = {corners[4], corners[5], corners[6], corners[7],
                corners[2], corners[3], corners[0], corners[1]};
        float width = (float) (Math.hypot(src[2] - src[0], src[3] - src[1])
                + Math.hypot(src[6] - src[4], src[7] - src[5])) / 2;
        float height = (float) (Math.hypot(src[6] - src[0], src[7] - src[1])
                + Math.hypot(src[4] - src[2], src[5] - src[3])) / 2;
        if (width < 1 || height < 1) {
            source.recycle();
            return -1;
        }
        float scale = sLongEdge > 0 ? sLongEdge / Math.max(width, height) : 1f;
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return writeJpeg(result, new String(outPath));
    }

    /** Rotates a JPEG by 90, 180 or 270 degrees clockwise and writes it to the path. */
    public static void RotateImage(byte[] jpeg, int angle, byte[] outPath) {
        if (jpeg == null) {
            return;
        }
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (result != source) {
            source.recycle();
        }
        writeJpeg(result, new String(outPath));
    }

    private static int writeJpeg(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            long length = new java.io.File(path).length();
            bitmap.recycle();
            return (int) length;
        } catch (IOException e) {
            bitmap.recycle();
            return -1;
        }
    }
}
