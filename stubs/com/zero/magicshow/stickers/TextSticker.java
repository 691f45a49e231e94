// Stand-in for com.zero.magicshow (camera/filter library): a one-line text sticker.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private final String text;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int color, alpha;

    TextSticker(String text, int color, Typeface typeface, int alpha, float textSize) {
        super(null, 0, 0);
        this.text = text;
        this.color = color;
        this.alpha = alpha;
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        resizeText();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public int getTextColor() {
        return color;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    /** Fits the rect to the text, keeping its centre. */
    public void resizeText() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float cx = rect.centerX(), cy = rect.centerY(), w = paint.measureText(text) / 2, h = (fm.descent - fm.ascent) / 2;
        rect.set(cx - w, cy - h, cx + w, cy + h);
    }

    @Override
    void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawText(text, rect.left, rect.top - paint.getFontMetrics().ascent, paint);
    }
}
