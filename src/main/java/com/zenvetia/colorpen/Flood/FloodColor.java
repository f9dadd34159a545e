package com.zenvetia.colorpen.Flood;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Fill tool: finds the region of the seen image that is connected to a point and has the target
 * colour, and paints the fill colour into the same pixels of the drawing layer.
 */
public class FloodColor {

    private Bitmap mImage;
    private Bitmap mDrawLayer;
    private int mFillColor;
    private int mTargetColor;

    public FloodColor(Bitmap image, Bitmap drawLayer) {
        mImage = image;
        mDrawLayer = drawLayer;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setTargetColor(int color) {
        mTargetColor = color;
    }

    /**
     * Scan-line fill with an explicit stack of seeds, so large images do not recurse per pixel.
     */
    public void floodFill(int x, int y) {
        int width = mImage.getWidth();
        int height = mImage.getHeight();
        // A seed outside the image does nothing and leaves the layer untouched.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // Both bitmaps are copied out once and written back once at the end. The layer is read
        // with the image's width and height, so both must be the same size.
        int[] image = new int[width * height];
        mImage.getPixels(image, 0, width, 0, 0, width, height);
        int[] layer = new int[width * height];
        mDrawLayer.getPixels(layer, 0, width, 0, 0, width, height);
        // The seen image is never changed, so these marks are what stops a region from being
        // visited again. This matters most when the fill colour equals the target colour.
        boolean[] filled = new boolean[width * height];

        ArrayDeque<int[]> seeds = new ArrayDeque<int[]>();
        seeds.push(new int[]{x, y});
        while (!seeds.isEmpty()) {
            int[] seed = seeds.pop();
            int row = seed[1] * width;
            // The same pixel can be pushed more than once, or be covered by a run found later, so
            // stale seeds are skipped here.
            if (filled[row + seed[0]] || image[row + seed[0]] != mTargetColor) {
                continue;
            }
            int left = seed[0];
            while (left > 0 && !filled[row + left - 1] && image[row + left - 1] == mTargetColor) {
                left--;
            }
            int right = seed[0];
            while (right < width - 1 && !filled[row + right + 1] && image[row + right + 1] == mTargetColor) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                filled[row + i] = true;
                layer[row + i] = mFillColor;
            }
            // Steps by 2, so only the rows directly above and below the run are visited.
            for (int ny = seed[1] - 1; ny <= seed[1] + 1; ny += 2) {
                if (ny < 0 || ny >= height) {
                    continue;
                }
                boolean inRun = false;
                for (int i = left; i <= right; i++) {
                    int p = ny * width + i;
                    boolean open = !filled[p] && image[p] == mTargetColor;
                    // Only one seed is pushed per run of open pixels, not one per pixel. Open
                    // pixels at 3, 4, 5 and 8 push seeds at 3 and 8.
                    if (open && !inRun) {
                        seeds.push(new int[]{i, ny});
                    }
                    inRun = open;
                }
            }
        }
        mDrawLayer.setPixels(layer, 0, width, 0, 0, width, height);
    }

    public Bitmap getDrawImage() {
        return mDrawLayer;
    }

    /**
     * Frees the seen image; the drawing layer belongs to DrawingView.
     */
    public void releaseBitmap() {
        if (mImage != null && !mImage.isRecycled()) {
            mImage.recycle();
        }
        mImage = null;
        mDrawLayer = null;
    }
}
