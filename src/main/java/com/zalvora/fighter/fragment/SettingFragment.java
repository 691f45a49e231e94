/*
 * Settings tab with a top bar title and a feed ad. Clicks go through viewClick to feedback, the
 * two policy pages, and a switch for personalised recommendations. The switch reads and writes its
 * state through TTAdManagerHolder's notice state, so on each tap the stored state, the icon and
 * the toast change together. The switch is shown only when the channel string is xiaomi or baidu.
 */
package com.zalvora.fighter.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zalvora.fighter.R;
import com.zalvora.fighter.activity.FeedbackActivity;
import com.zalvora.fighter.activity.PrivacyActivity;
import com.zalvora.fighter.ad.AdFragment;
import com.zalvora.fighter.ad.TTAdManagerHolder;

public class SettingFragment extends AdFragment {
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;
    @BindView(R.id.fl_feed)
    FrameLayout flFeed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void init() {
        topBar.setTitle("个人中心");
        if (TTAdManagerHolder.getNoticeState()) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }
        // The channel comes from a string resource, and the comparison is exact and case
        // sensitive; any other value hides the switch with GONE, so it takes no layout space.
        boolean visibleNotice = "xiaomi".equals(getString(R.string.channel)) || "baidu".equals(getString(R.string.channel));
        qib_user_notice.setVisibility(visibleNotice ? View.VISIBLE : View.GONE);
        showFeedAd(flFeed);
    }

    /**
     * 视图点击事件
     *
     * @param view 视图
     */
    @OnClick({R.id.feedback, R.id.qib_user_notice, R.id.policy,R.id.layoutPrivacy})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.qib_user_notice:
                // Flips the stored state: it reads the current value, then writes the opposite
                // along with the matching icon.
                if (TTAdManagerHolder.getNoticeState()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    TTAdManagerHolder.updateNotice(false);
                    Toast.makeText(getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    TTAdManagerHolder.updateNotice(true);
                    Toast.makeText(getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layoutPrivacy:
                // The privacy row passes 0 to showRule and the policy row passes 1.
                PrivacyActivity.showRule(getContext(), 0);
                break;
            case R.id.policy:
                PrivacyActivity.showRule(getContext(), 1);
                break;
            case R.id.feedback: //意见反馈
                // Feedback opens straight away, with no ad before it.
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
        }
    }


}
