/*
 * Paints finger strokes into an off-screen transparent bitmap sized to the view and draws it on
 * screen. Each touch event adds a line from the last point, in pen colour and width, or clears
 * pixels in eraser mode. getPaintBit hands out that bitmap for merging with a picture.
 */
package com.zalvora.fighter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Draws finger strokes in the set colour and width onto a transparent layer, or erases them. */
public class GraffitiView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * CLEAR makes covered pixels transparent, so erasing shows whatever lies under the view.
     */
    private final PorterDuffXfermode clear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private Bitmap paintBit;
    private Canvas layer;
    private float graffitiWidth = 10f, eraserWidth = 30f, lastX, lastY;
    private boolean eraser, paint_;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public void setGraffitiWidth(float width) {
        graffitiWidth = width;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /** Whether a stroke has been drawn since the last reset. */
    public boolean isPaint() {
        return paint_;
    }

    /** The strokes alone, at the view's size. */
    public Bitmap getPaintBit() {
        return paintBit;
    }

    public void reset() {
        // Clears the same bitmap instead of replacing it, so a held getPaintBit result is emptied
        // too.
        if (paintBit != null) paintBit.eraseColor(Color.TRANSPARENT);
        paint_ = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            // A new size replaces the bitmap, discarding all strokes.
            paintBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layer = new Canvas(paintBit);
            paint_ = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the view has a size, touches are not consumed.
        if (layer == null) return false;
        float x = event.getX(), y = event.getY();
        // A fresh touch draws a segment from a point to itself, so with the round cap a tap leaves
        // a dot.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        // Width and mode are read per event, so toggling the eraser takes effect mid-stroke.
        paint.setStrokeWidth(eraser ? eraserWidth : graffitiWidth);
        paint.setXfermode(eraser ? clear : null);
        layer.drawLine(lastX, lastY, x, y, paint);
        // Only pen strokes set the flag; erasing never clears it, even when it removes every
        // stroke.
        paint_ |= !eraser;
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps the move and up events of the gesture coming.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintBit != null) canvas.drawBitmap(paintBit, 0, 0, null);
    }
}
