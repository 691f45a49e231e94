// Stand-in for the ad network in the base screen: no ad is fetched or shown; a video ad counts as
// closed at once (adCloseCallBack runs), banner containers stay empty.
package com.zalvora.fighter.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zalvora.fighter.util.MyPermissionsUtils;

/**
 * Base screen: subclasses supply the layout id and init. onCreate calls init right after
 * setContentView, so views can be looked up inside init.
 */
public abstract class AdActivity extends AppCompatActivity {
    /**
     * mContext and mActivity both point to this screen and are set in onCreate.
     */
    public Context mContext;
    public Activity mActivity;
    /**
     * Null whenever no loading dialog is shown.
     */
    private QMUITipDialog loading;

    protected abstract int getContentViewId();

    protected abstract void init();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(getContentViewId());
        init();
    }

    public void showVideoAd() {
        adCloseCallBack();
    }

    protected void adCloseCallBack() {
    }

    public void showSecondPageAd_TwoBanner(View banner, View container) {
    }

    public void showSecondPage_OneBanner(View banner) {
    }

    public void showLoadingC(String text) {
        // At most one loading dialog exists, because any earlier one is closed first.
        hideLoading();
        // create(false) makes the dialog not cancelable by the user, so hideLoading is what closes
        // it.
        loading = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text).create(false);
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) loading.dismiss();
        loading = null;
    }

    public void showNormalTip(View view, String text) {
        showTip(view, text, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showErrorTip(View view, String text) {
        showTip(view, text, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    private void showTip(View view, String text, int type) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(type).setTipWord(text).create();
        tip.show();
        // The tip closes after 1500 ms; the view is used only to post that delayed dismiss.
        view.postDelayed(tip::dismiss, 1500);
    }

    public void requestPermission(String permission) {
        // permissionSuc is handed over as the success callback; subclasses override it to react.
        MyPermissionsUtils.requestPermissionsTurn(this, this::permissionSuc, permission);
    }

    protected void permissionSuc() {
    }

    /** Called when the user comes back from the settings page XXPermissions.startPermissionActivity opened. */
    protected void turnSystemPermissionBack() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the XXPermissions request code reach turnSystemPermissionBack.
        if (requestCode == XXPermissions.REQUEST_CODE) turnSystemPermissionBack();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through doOnBackPressed, so subclasses override that to intercept back.
        // The default finishes without calling super.onBackPressed.
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        finish();
    }
}
