/*
 * Blurs a bitmap with a one-dimensional moving-average filter. doBlur copies the bitmap and reads
 * its pixels into an int array. It then calls boxBlur horizontally into a scratch array and
 * vertically back, twice over, and writes the result into the copy. boxBlur keeps running sums per
 * channel over a window of 2r+1 pixels, with indices clamped at the ends of each line.
 */
package com.pg.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 模糊图片：横竖两遍盒式模糊，重复两次近似高斯模糊。原图不变，返回新图。
     *
     * @param radius 模糊半径（像素）
     */
    public static Bitmap doBlur(Context context, Bitmap sentBitmap, float radius) {
        if (sentBitmap == null) {
            return null;
        }
        // The copy is a mutable ARGB_8888 bitmap, so setPixels works on it and the input stays
        // unchanged; copy can return null, which is passed back below.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Example: a radius of 0.4 rounds to 0, so the unblurred copy is returned.
        int r = Math.round(radius);
        if (bitmap == null || r < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each pass reads one buffer and writes the other, so no pixel is overwritten while the
        // pass still needs it.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 一个方向的盒式模糊：每个像素取前后 r 个像素的平均值，边缘像素重复使用。
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // A row starts at line*w with a step of 1; a column starts at index line with a step of w.
        int step = horizontal ? 1 : w;
        // Example r = 2: div is 5, and the first window, i from -2 to 2, reads indices 0, 0, 0, 1,
        // 2, so the edge pixel counts three times. Each channel average is truncated by integer
        // division.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                // The unsigned shift keeps alpha in 0 to 255; with a signed shift an opaque pixel
                // would give a negative sum.
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Slide the window one pixel: add the next pixel, drop the oldest.
                int pIn = in[start + Math.min(i + r + 1, length - 1) * step];
                // The window for output i is [i-r, i+r]; moving to i+1 adds index i+r+1 and drops
                // i-r, each clamped to [0, length-1].
                int pOut = in[start + Math.max(i - r, 0) * step];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
