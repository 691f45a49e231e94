/*
 * Clips the drawn image to a rounded rectangle the size of the view when the type is 1, and any
 * other type draws it unclipped. Each setter stores its value and calls invalidate, so onDraw
 * picks the new value up on the next frame.
 */
package com.zalvora.fighter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that, with type 1, draws its picture inside rounded corners. */
public class RoundImageView extends AppCompatImageView {
    private int type;
    /**
     * The default corner radius is 30 dp, converted to pixels with the screen density at
     * construction.
     */
    private float borderRadius = dp(30);
    private final Path path = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /** The corner radius in dp. */
    public void setBorderRadius(int radius) {
        borderRadius = dp(radius);
        invalidate();
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (type == 1) {
            path.reset();
            // The path is rebuilt on every draw so it follows the current width, height and
            // radius. With a radius of 0 the clip is a plain rectangle.
            path.addRoundRect(0, 0, getWidth(), getHeight(), borderRadius, borderRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
