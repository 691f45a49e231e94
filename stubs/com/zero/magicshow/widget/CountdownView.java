// Stand-in for com.zero.magicshow (camera/filter library): the shot timer label.
package com.zero.magicshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountdownView extends TextView {
    public interface Listener {
        void onFinish();
    }

    private Listener listener;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSecond(String second) {
        setText(second);
    }

    /** Shows second, second - 1, ... 1, one a second, then clears the label and calls onFinish. */
    public void downSecond(int second) {
        if (second <= 0) {
            setText("");
            if (listener != null) listener.onFinish();
            return;
        }
        setText(String.valueOf(second));
        postDelayed(() -> downSecond(second - 1), 1000);
    }
}
