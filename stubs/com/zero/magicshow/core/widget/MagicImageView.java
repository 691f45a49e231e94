// Stand-in for com.zero.magicshow (camera/filter library): the GL filter image view. Filters are
// plain per-pixel ColorMatrix transforms of the bitmap as set, not shaders.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.EnumMap;
import java.util.Map;

public class MagicImageView extends ImageView {
    private Bitmap origin, current;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private final Map<MagicFilterType, Float> adjust = new EnumMap<>(MagicFilterType.class);

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub does nothing here, since it is an ImageView with no surface. In the library, the
     * view renders through a GL surface, and this call sets that surface's stacking order.
     */
    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        origin = bm;
        render();
    }

    public void refreshDisplay() {
        render();
    }

    public Bitmap getBitmap() {
        return current;
    }

    public Bitmap getOriginBitmap() {
        return origin;
    }

    public MagicFilterType getFilterType() {
        return filterType;
    }

    public void setFilter(MagicFilterType type) {
        filterType = type;
        adjust.clear();
        render();
    }

    public void adjustFilter(float value, MagicFilterType type) {
        adjust.put(type, value);
        render();
    }

    public void restore() {
        setFilter(MagicFilterType.NONE);
    }

    /** The shown look becomes the bitmap as set, with no filter on top. */
    public void commit() {
        origin = current;
        filterType = MagicFilterType.NONE;
        adjust.clear();
    }

    private void render() {
        current = origin;
        if (origin != null && (filterType != MagicFilterType.NONE || !adjust.isEmpty())) {
            ColorMatrix m = filterMatrix(filterType);
            for (Map.Entry<MagicFilterType, Float> e : adjust.entrySet()) {
                m.postConcat(adjustMatrix(e.getKey(), e.getValue()));
            }
            current = apply(origin, m.getArray());
        }
        super.setImageBitmap(current);
    }

    static ColorMatrix filterMatrix(MagicFilterType t) {
        switch (t) {
            case FAIRYTALE: return tint(1.1f, 1.05f, .95f, 1.15f);
            case SUNRISE: return tint(1.1f, 1.15f, 1.05f, .9f);
            case SUNSET: return tint(1, 1.2f, .95f, .8f);
            case WHITECAT: return tint(.7f, 1.15f, 1.15f, 1.15f);
            case BLACKCAT: return tint(0, .8f, .8f, .8f);
            case HEALTHY: return tint(1.2f, 1.1f, 1, .95f);
            case ROMANCE: return tint(1, 1.15f, .95f, 1.05f);
            case SAKURA: return tint(.9f, 1.15f, 1, 1.1f);
            case WARM: return tint(1, 1.15f, 1.05f, .85f);
            case LATTE: return tint(.7f, 1.1f, 1, .9f);
            case COOL: return tint(1, .9f, 1, 1.2f);
            case EMERALD: return tint(1, .85f, 1.15f, .95f);
            case SKETCH: return tint(0, 1, 1, 1);
            case ANTIQUE:
            case NOSTALGIA:
                float k = t == MagicFilterType.ANTIQUE ? 1 : .85f;
                return new ColorMatrix(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0,
                        .272f * k, .534f * k, .131f * k, 0, 0, 0, 0, 0, 1, 0});
            case CRAYON:
                return new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
            default:
                return new ColorMatrix();
        }
    }

    private static ColorMatrix tint(float saturation, float r, float g, float b) {
        ColorMatrix m = new ColorMatrix(), s = new ColorMatrix();
        m.setSaturation(saturation);
        s.setScale(r, g, b, 1);
        m.postConcat(s);
        return m;
    }

    /** Values as the editors pass them: brightness -0.5..0.5, contrast 0..4, exposure -2..2 (EV),
     *  saturation 0..2, hue 0..360 degrees, sharpen -4..4 (a contrast boost here). */
    static ColorMatrix adjustMatrix(MagicFilterType t, float v) {
        ColorMatrix m = new ColorMatrix();
        switch (t) {
            case BRIGHTNESS: return lin(1, v * 255);
            case CONTRAST: return lin(v, 128 * (1 - v));
            case EXPOSURE: return lin((float) Math.pow(2, v), 0);
            case SHARPEN: return lin(1 + v / 16, -8 * v);
            case SATURATION: m.setSaturation(v); return m;
            case HUE:
                float c = (float) Math.cos(Math.toRadians(v)), s = (float) Math.sin(Math.toRadians(v));
                float lr = .213f, lg = .715f, lb = .072f;
                m.set(new float[]{lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                        lr - c * lr + s * .143f, lg + c * (1 - lg) + s * .14f, lb - c * lb - s * .283f, 0, 0,
                        lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                        0, 0, 0, 1, 0});
                return m;
            default:
                return m;
        }
    }

    private static ColorMatrix lin(float k, float off) {
        return new ColorMatrix(new float[]{k, 0, 0, 0, off, 0, k, 0, 0, off, 0, 0, k, 0, off, 0, 0, 0, 1, 0});
    }

    static Bitmap apply(Bitmap src, float[] m) {
        if (Build.VERSION.SDK_INT >= 26 && src.getConfig() == Bitmap.Config.HARDWARE) {
            src = src.copy(Bitmap.Config.ARGB_8888, false);
        }
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float[] in = new float[4];
        for (int i = 0; i < px.length; i++) {
            int c = px[i], out = 0;
            in[0] = c >> 16 & 255;
            in[1] = c >> 8 & 255;
            in[2] = c & 255;
            in[3] = c >>> 24;
            for (int r = 0; r < 4; r++) {
                float v = m[r * 5] * in[0] + m[r * 5 + 1] * in[1] + m[r * 5 + 2] * in[2] + m[r * 5 + 3] * in[3] + m[r * 5 + 4];
                out |= Math.max(0, Math.min(255, Math.round(v))) << (r == 3 ? 24 : 16 - 8 * r);
            }
            px[i] = out;
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }
}
