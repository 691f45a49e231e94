// Stand-in for com.zero.magicshow (camera/filter library): draws the tap-to-focus square.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraFocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x, y;
    private boolean show;

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.YELLOW);
    }

    public void setTouchFoucusRect(float x, float y) {
        this.x = x;
        this.y = y;
        show = true;
        invalidate();
    }

    public void disDrawTouchFocusRect() {
        show = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 40 * getResources().getDisplayMetrics().density;
        if (show) canvas.drawRect(x - r, y - r, x + r, y + r, paint);
    }
}
