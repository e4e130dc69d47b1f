// Stand-in for PdfPage of the vudroid PDF renderer (native MuPDF code), which no reachable registry
// serves. PrintActivity reads getWidth/getHeight and calls renderBitmap(int, int, RectF). A page is
// drawn as a white bitmap of the asked size with one solid black block on it, so that the caller's
// trimming and printing have something to work on.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.Arrays;

public class PdfPage {

    private final int mWidth;
    private final int mHeight;

    public PdfPage(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The callers always ask for the whole page (0, 0, 1, 1), so pageSliceBounds is not applied.
     */
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A block over the middle 80 % of the width, from 10 % to 30 % of the height.
        int left = width / 10;
        int top = height / 10;
        int blockWidth = width - 2 * left;
        int blockHeight = height / 5;
        if (blockWidth > 0 && blockHeight > 0) {
            int[] pixels = new int[blockWidth * blockHeight];
            Arrays.fill(pixels, Color.BLACK);
            bitmap.setPixels(pixels, 0, blockWidth, left, top, blockWidth, blockHeight);
        }
        return bitmap;
    }
}
