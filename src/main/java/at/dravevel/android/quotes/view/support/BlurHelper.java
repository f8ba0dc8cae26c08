/*
 * Scales a bitmap, then blurs it in place with a sliding weighted window and returns the mutable
 * result. A horizontal pass writes each pixel's red, green and blue into separate arrays; a
 * vertical pass then blurs those arrays and writes the channels back over the original alpha. Each
 * pass keeps running sums per channel and updates them as the window moves, so each pixel costs
 * the same no matter how large the radius is.
 */
package at.dravevel.android.quotes.view.support;

import android.graphics.Bitmap;

public abstract class BlurHelper {
    public static Bitmap blur(Bitmap original, float wallpaperScale,  int radius) {
        // The scale shrinks the image before blurring, for example 1000x800 at 0.25 becomes
        // 250x200.
        Bitmap modBitmap = Bitmap.createScaledBitmap(original,
                Math.round(original.getWidth() * wallpaperScale),
                Math.round(original.getHeight() * wallpaperScale),
                false);
        // The copy is made mutable so setPixels can write the result back.
        modBitmap = modBitmap.copy(modBitmap.getConfig(), true);
        // A radius below 1 returns null, and this check runs only after the scaled copy is made.
        if (radius < 1) {
            return (null);
        }

        int w = modBitmap.getWidth();
        int h = modBitmap.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];

        modBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int div = radius + radius + 1;

        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] vmin = new int[Math.max(w, h)];

        // divsum is (radius+1)^2, the total of the weights; for radius 2 the window holds 5 pixels
        // weighted 1,2,3,2,1, which add up to 9.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // A lookup table turns a weighted sum into an average: the largest sum, 255 times divsum,
        // maps to 255, so the table needs 256*divsum slots.
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        yw = yi = 0;

        // A circular buffer holding the window's 2r+1 pixel channels; stackpointer marks the
        // centre pixel.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int rout;
        int gout;
        int bout;
        int rin;
        int gin;
        int bin;

        for (y = 0; y < h; y++) {
            rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;

            // Pixels past the left or right edge are clamped to the first or last column, so the
            // borders repeat.
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + (Math.min(wm, Math.max(i, 0)))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                // The weight falls off linearly from radius+1 at the centre to 1 at the ends of
                // the window.
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // The in sums cover the pixels to the right of the centre and the out sums cover
                // the centre and the pixels to its left; moving the window adds the in sums and
                // removes the out sums.
                if (i > 0) {
                    rin += sir[0];
                    gin += sir[1];
                    bin += sir[2];
                } else {
                    rout += sir[0];
                    gout += sir[1];
                    bout += sir[2];
                }
            }
            stackpointer = radius;

            // Each step writes the averaged channels, drops the leftmost pixel, brings in the next
            // pixel from the right and moves one pixel from the in half to the out half.
            for (x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                rsum -= rout;
                gsum -= gout;
                bsum -= bout;

                // Adding div before the modulo keeps the index positive; this slot holds the pixel
                // that is leaving on the left.
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                rout -= sir[0];
                gout -= sir[1];
                bout -= sir[2];

                if (y == 0) {
                    // The clamped column to bring in is the same for every row, so it is computed
                    // on the first row only and reused.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rin += sir[0];
                gin += sir[1];
                bin += sir[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                rout += sir[0];
                gout += sir[1];
                bout += sir[2];

                rin -= sir[0];
                gin -= sir[1];
                bin -= sir[2];

                yi++;
            }
            yw += w;
        }
        // The vertical pass repeats the same scheme down each column, reading the channel arrays
        // made by the horizontal pass.
        for (x = 0; x < w; x++) {
            rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;
            yp = -radius * w;

            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rin += sir[0];
                    gin += sir[1];
                    bin += sir[2];
                } else {
                    rout += sir[0];
                    gout += sir[1];
                    bout += sir[2];
                }

                // Stops advancing the row offset at the last row, so windows near the bottom
                // repeat the bottom row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // Keeps each pixel's alpha and replaces only the colour channels with the averaged
                // values.
                pix[yi] = (pix[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8)
                        | dv[bsum];

                rsum -= rout;
                gsum -= gout;
                bsum -= bout;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                rout -= sir[0];
                gout -= sir[1];
                bout -= sir[2];

                if (x == 0) {
                    // Stores the row offset (row times width) of the clamped row to bring in; it
                    // is filled on the first column and reused by the others.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rin += sir[0];
                gin += sir[1];
                bin += sir[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                rout += sir[0];
                gout += sir[1];
                bout += sir[2];

                rin -= sir[0];
                gin -= sir[1];
                bin -= sir[2];

                yi += w;
            }
        }
        modBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return (modBitmap);
    }
}
