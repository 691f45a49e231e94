package com.zalvora.fighter.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Image view for the picture editor's special effect overlay. */
public class SpecialEffectsView extends AppCompatImageView {
    public SpecialEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the image cover the whole view, cropping what overflows. */
    public void overspread() {
        setScaleType(ScaleType.CENTER_CROP);
    }
}
