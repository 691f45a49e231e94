// Stand-in for QMUI arch (com.qmuiteam.qmui.arch.SwipeBackLayout): a plain frame; there is no swipe-back gesture to switch.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
    }
}
