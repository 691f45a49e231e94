// Stand-in for com.zero.magicshow (camera/filter library): a slider drawn as a line from the
// neutral point to the thumb over a base line; values run min..max in steps.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekChangeListener listener;
    private float min = -100, max = 100, neutral, step = 1, value;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setSeekLength(int min, int max, int neutral, float step) {
        this.min = min;
        this.max = max;
        this.neutral = neutral;
        this.step = step;
        setValue(value);
    }

    public void setValue(float v) {
        value = Math.max(min, Math.min(max, min + Math.round((v - min) / step) * step));
        invalidate();
    }

    public void reset() {
        value = neutral;
        invalidate();
    }

    private float xOf(float v) {
        float pad = getHeight() / 2f;
        return pad + (getWidth() - 2 * pad) * (v - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), cy, xOf(max), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(xOf(neutral), cy, xOf(value), cy, paint);
        canvas.drawCircle(xOf(value), cy, cy * .6f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float pad = getHeight() / 2f;
        setValue(min + (e.getX() - pad) / Math.max(1, getWidth() - 2 * pad) * (max - min));
        if (listener != null) {
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onSeekStopped(value, step);
            } else {
                listener.onSeekChanged(value, step);
            }
        }
        return true;
    }
}
