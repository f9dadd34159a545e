/*
 * Replacement, in Java, for the maker's native line-art library. It reads a JPEG and computes each
 * pixel's edge strength from its grey levels. With threshold -1 it writes that strength as an
 * uncompressed 8-bit grey BMP; with a threshold of 0 or more it writes the finished line art
 * (black where the strength is above the threshold, white elsewhere). Paths are String.getBytes()
 * with no terminator. It returns 0, or a negative value when it can't read or write.
 */
package com.zenvetia.edge.detection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;

public class JNISDK_EDGE_DETECTION {

    /** The simple filter: the gradient of the grey levels. */
    public static int doEdgeDetection(byte[] srcPath, byte[] dstPath, int threshold, int mode) {
        int[] grey = readGrey(new String(srcPath));
        if (grey == null) {
            return -1;
        }
        int w = grey[0], h = grey[1];
        return write(new String(dstPath), gradient(grey, w, h, 1, null, 0), w, h, threshold);
    }

    /**
     * The dense filter: the gradient with a stronger gain, plus the contours between bands of grey,
     * so that it finds more of the image's contours. Posts {what, arg1 = percent} to h.
     */
    public static int doContourEdgeDetection(byte[] srcPath, byte[] dstPath, int threshold, int mode,
                                             Handler h, int what) {
        int[] grey = readGrey(new String(srcPath));
        if (grey == null) {
            return -1;
        }
        int w = grey[0], ht = grey[1];
        int[] strength = gradient(grey, w, ht, 3, h, what);
        for (int y = 1; y < ht; y++) {
            for (int x = 1; x < w; x++) {
                int band = grey[2 + y * w + x] / 32;
                if (band != grey[2 + y * w + x - 1] / 32 || band != grey[2 + (y - 1) * w + x] / 32) {
                    strength[y * w + x] = Math.max(strength[y * w + x], 200);
                }
            }
        }
        progress(h, what, 100);
        return write(new String(dstPath), strength, w, ht, threshold);
    }

    /** Returns {width, height, grey...}, or null when the file can't be read. */
    private static int[] readGrey(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.recycle();
        int[] grey = new int[w * h + 2];
        grey[0] = w;
        grey[1] = h;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i + 2] = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
        }
        return grey;
    }

    /** Sobel gradient magnitude times gain, clamped to 0..255. */
    private static int[] gradient(int[] grey, int w, int h, int gain, Handler handler, int what) {
        int[] out = new int[w * h];
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = 2 + y * w + x;
                int gx = grey[i - w + 1] + 2 * grey[i + 1] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - 1] - grey[i + w - 1];
                int gy = grey[i + w - 1] + 2 * grey[i + w] + grey[i + w + 1]
                        - grey[i - w - 1] - 2 * grey[i - w] - grey[i - w + 1];
                out[y * w + x] = Math.min(255, gain * (int) Math.sqrt(gx * gx + gy * gy) / 4);
            }
            if (handler != null && y % 64 == 0) {
                progress(handler, what, y * 90 / h);
            }
        }
        return out;
    }

    private static void progress(Handler handler, int what, int percent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.arg1 = percent;
            handler.sendMessage(msg);
        }
    }

    /** An uncompressed, bottom-up 8-bit BMP with a grey palette. */
    private static int write(String path, int[] strength, int w, int h, int threshold) {
        int row = (w + 3) & ~3;
        int imageSize = row * h;
        int offset = 14 + 40 + 256 * 4;
        byte[] bmp = new byte[offset + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, offset);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, w);
        putInt(bmp, 22, h);
        bmp[26] = 1;
        bmp[28] = 8;
        putInt(bmp, 34, imageSize);
        putInt(bmp, 46, 256);
        for (int i = 0; i < 256; i++) {
            bmp[54 + i * 4] = bmp[55 + i * 4] = bmp[56 + i * 4] = (byte) i;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int s = strength[y * w + x];
                int value = threshold < 0 ? s : (s > threshold ? 0 : 255);
                bmp[offset + (h - 1 - y) * row + x] = (byte) value;
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(bmp);
            out.close();
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
