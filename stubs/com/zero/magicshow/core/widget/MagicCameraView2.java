// Stand-in for com.zero.magicshow (camera/filter library): the GL camera preview. No camera device
// is opened; the view shows a plain colour and a shot is a bitmap of the view as drawn, with the
// set filter applied.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zero.magicshow.common.iface.InitFilterListener;
import com.zero.magicshow.common.iface.TakePhotoListener;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class MagicCameraView2 extends View {
    private final CameraEngine2 engine = new CameraEngine2();
    private InitFilterListener initFilterListener;
    private TakePhotoListener takePhotoListener;
    private boolean isBack = true;
    private MagicFilterType filter = MagicFilterType.NONE;

    public MagicCameraView2(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setZOrderOnTop(boolean onTop) {
    }

    /** Height over width of the preview; the stand-in just fills its parent. */
    public void setRatio(float ratio) {
    }

    public void setIsBackCamera(boolean isBack) {
        this.isBack = isBack;
    }

    public void setInitFilterListener(InitFilterListener listener) {
        initFilterListener = listener;
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        takePhotoListener = listener;
    }

    public void setFilter(MagicFilterType type) {
        filter = type;
    }

    /** Returns true when the front camera is in use after the switch. */
    public boolean switchCamera() {
        isBack = !isBack;
        return !isBack;
    }

    public CameraEngine2 getCameraEngine2() {
        return engine;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (initFilterListener != null) initFilterListener.onInitFilter();
        });
    }

    public class CameraEngine2 {
        private boolean flash;

        public void takePicture() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            bitmap = MagicImageView.apply(bitmap, MagicImageView.filterMatrix(filter).getArray());
            if (takePhotoListener != null) takePhotoListener.onTakePhoto(bitmap);
        }

        /** The front camera has no flash. Returns the new flash state. */
        public boolean switchFlash(boolean on) {
            flash = on && isBack;
            return flash;
        }

        public void clickFocus(int width, int height, float x, float y, Runnable onFocusEnd) {
            new Handler(Looper.getMainLooper()).postDelayed(onFocusEnd, 500);
        }
    }
}
