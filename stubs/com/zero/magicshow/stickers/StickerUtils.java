// Stand-in for com.zero.magicshow (camera/filter library): adds picture and text stickers.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class StickerUtils {
    /** A drawable, mipmap or raw image resource. */
    public static void addSticker(StickerView view, int resId) {
        Bitmap b = BitmapFactory.decodeResource(view.getResources(), resId);
        addSticker(view, b != null ? new BitmapDrawable(view.getResources(), b) : ContextCompat.getDrawable(view.getContext(), resId));
    }

    /** Sized to its own pixels, at most half the view's width. */
    public static void addSticker(StickerView view, Drawable drawable) {
        if (drawable == null) return;
        float w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        float k = view.getWidth() > 0 ? Math.min(1, view.getWidth() / 2f / w) : 1;
        view.addSticker(new Sticker(drawable, w * k, h * k));
    }

    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface) {
        addTextSticker(view, text, color, typeface, 255);
    }

    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int alpha) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, view.getResources().getDisplayMetrics());
        view.addSticker(new TextSticker(text, color, typeface, alpha, size));
    }
}
