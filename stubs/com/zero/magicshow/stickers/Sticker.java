// Stand-in for com.zero.magicshow (camera/filter library): a picture sticker placed in a rect.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class Sticker {
    final RectF rect = new RectF();
    private final Drawable drawable;

    Sticker(Drawable drawable, float width, float height) {
        this.drawable = drawable;
        rect.set(0, 0, width, height);
    }

    void draw(Canvas canvas) {
        drawable.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        drawable.draw(canvas);
    }
}
