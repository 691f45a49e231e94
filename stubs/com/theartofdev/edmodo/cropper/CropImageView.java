// Stand-in for com.theartofdev.edmodo:android-image-cropper: a crop window of a fixed aspect ratio,
// centred and as large as the image allows, drawn over the view; no dragging.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class CropImageView extends View {
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private int ratioX = 1, ratioY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFFFFFFFF);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * This stub ignores the argument. The window always keeps the ratio given to setAspectRatio,
     * while the library lets the window take any shape when this is false.
     */
    public void setFixedAspectRatio(boolean fixed) {
    }

    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        invalidate();
    }

    public Rect getWholeImageRect() {
        return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The crop window in the bitmap's pixels. */
    public Rect getCropRect() {
        return fit(getWholeImageRect());
    }

    private Rect fit(Rect r) {
        int w = r.width(), h = w * ratioY / ratioX;
        if (h > r.height()) {
            h = r.height();
            w = h * ratioX / ratioY;
        }
        int l = r.left + (r.width() - w) / 2, t = r.top + (r.height() - h) / 2;
        return new Rect(l, t, l + w, t + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub draws only the shade and the window frame, fitted to the view's own bounds.
        // The bitmap itself is never drawn, unlike the library, which shows the image under the
        // crop window.
        Rect r = fit(new Rect(0, 0, getWidth(), getHeight()));
        canvas.save();
        canvas.clipRect(r, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(r, paint);
    }
}
