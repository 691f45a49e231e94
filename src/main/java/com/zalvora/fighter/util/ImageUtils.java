/*
 * Builds bitmaps for the editors: a separable box blur on a scaled copy, layered combinations of
 * two bitmaps, view snapshots, and JPEG or PNG files saved under unique names.
 */
package com.zalvora.fighter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.zalvora.fighter.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class ImageUtils {

    /** A box-blurred copy of the bitmap, first scaled by scale (plain Java, no RenderScript). */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius, float scale) {
        // Scaling first cuts the blur work: 1000x800 at 0.25 becomes 250x200, and Math.max keeps
        // each side at least 1.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        // The first pass blurs rows and transposes; the second, given the swapped size, blurs the
        // former columns and transposes back to w by h.
        px = blurPass(blurPass(px, w, h, radius), h, w, radius);
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Blurs each row and writes the result transposed, so two passes blur both ways. */
    private static int[] blurPass(int[] in, int w, int h, int r) {
        int[] out = new int[w * h];
        // Per-channel prefix sums for one row, four per pixel; slots 0 to 3 stay 0, so the array
        // serves every row.
        long[] sum = new long[(w + 1) * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                // k from 0 to 3 takes alpha, red, green and blue by shifting 24, 16, 8 and 0.
                for (int k = 0; k < 4; k++) sum[(x + 1) * 4 + k] = sum[x * 4 + k] + ((c >>> (24 - 8 * k)) & 0xff);
            }
            for (int x = 0; x < w; x++) {
                // The window is clipped at the row ends and averaged over its real width: with r
                // 25, x 0 averages 26 pixels.
                int lo = Math.max(0, x - r), hi = Math.min(w, x + r + 1), c = 0;
                // Shifting each average in puts alpha back in the top byte, so the result is
                // packed ARGB again.
                for (int k = 0; k < 4; k++) c = (c << 8) | (int) ((sum[hi * 4 + k] - sum[lo * 4 + k]) / (hi - lo));
                out[x * h + y] = c;
            }
        }
        return out;
    }

    public static Bitmap blur(Context context, Bitmap source) {
        return rsBlur(context, source, 25, 0.25f);
    }

    public static String saveBitmapJPG(Context context, Bitmap bitmap) {
        return saveBitmapJPG(context, bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapJPG(Context context, Bitmap bitmap, String folder) {
        return save(bitmap, folder, ".jpg", Bitmap.CompressFormat.JPEG);
    }

    public static String saveBitmapPNG(Context context, Bitmap bitmap) {
        return save(bitmap, App.getContext().getImgPath(), ".png", Bitmap.CompressFormat.PNG);
    }

    private static String save(Bitmap bitmap, String folder, String ext, Bitmap.CompressFormat format) {
        try {
            // createTempFile gives a unique IMG_ name with the extension; a missing folder raises
            // an IOException, rethrown unchecked.
            File file = File.createTempFile("IMG_", ext, new File(folder));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality 95 only affects JPEG.
                bitmap.compress(format, 95, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Bitmap combineBitmap(Bitmap base, Bitmap overlay) {
        return combineBitmap(base, overlay, Color.TRANSPARENT);
    }

    /** overlay stretched over base, on bgColor, at base's size. */
    public static Bitmap combineBitmap(Bitmap base, Bitmap overlay, int bgColor) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Overlay is drawn last, stretched over the whole result; the transparent default leaves
        // uncovered areas see-through.
        canvas.drawColor(bgColor);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
        return result;
    }

    /** bg stretched to width x height with image centred on it at its own size. */
    public static Bitmap combineBitmapScaleBg(Bitmap bg, Bitmap image, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, null, new Rect(0, 0, width, height), null);
        // A larger image gets a negative offset and is cut equally on both sides: 1200 wide on
        // 1080 starts at -60.
        canvas.drawBitmap(image, (width - image.getWidth()) / 2f, (height - image.getHeight()) / 2f, null);
        return result;
    }

    public static Bitmap getViewBitmap(View view) {
        // A view not yet laid out has width or height 0, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
