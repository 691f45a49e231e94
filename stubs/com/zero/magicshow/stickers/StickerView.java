// Stand-in for com.zero.magicshow (camera/filter library): holds stickers over a picture; a tap
// selects the topmost one under the finger, a drag moves it.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    public interface OnCheckStickerListener {
        void onCheckSticker(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    private boolean locked;
    private float lastX, lastY;
    private OnCheckStickerListener listener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker in the middle of the view and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.rect.offsetTo((getWidth() - sticker.rect.width()) / 2, (getHeight() - sticker.rect.height()) / 2);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public void removeAllStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** A locked view draws no selection frame and ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** The stickers alone at the view's size, transparent elsewhere. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker s : stickers) s.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker s : stickers) s.draw(canvas);
        if (!locked && current != null) canvas.drawRect(current.rect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (locked) return false;
        float x = e.getX(), y = e.getY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            current = null;
            for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                if (stickers.get(i).rect.contains(x, y)) current = stickers.get(i);
            }
            if (current != null && listener != null) listener.onCheckSticker(current);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && current != null) {
            current.rect.offset(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
