/*
 * Camera tab. Tapping the camera button sets clickPos to 1 and plays a rewarded video ad. When the
 * ad closes, the posted callback opens CameraActivity only if that tap is still pending, then
 * resets clickPos, so a later ad close opens nothing.
 */
package com.zalvora.fighter.fragment;

import android.content.Intent;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.zalvora.fighter.R;
import com.zalvora.fighter.activity.CameraActivity;
import com.zalvora.fighter.ad.AdFragment;

public class Tab3Frament extends AdFragment {
    @BindView(R.id.fl_feed)
    FrameLayout flFeed;
    @BindView(R.id.camera)
    QMUIAlphaImageButton camera;
    private int clickPos = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void init() {
        showFeedAd(flFeed);
        camera.setOnClickListener(it -> {
            clickPos = 1;
            showVideoAd();
        });
    }

    @Override
    protected void fragmentAdClose() {
        flFeed.post(() -> {
            if (clickPos == 1) {
                startActivity(new Intent(mContext, CameraActivity.class));
            }
            clickPos = -1;
        });
    }
}
