// Stand-in for the ad network in the base page: no ad is fetched or shown; a video ad counts as
// closed at once (fragmentAdClose runs), feed containers stay empty.
package com.zalvora.fighter.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvora.fighter.util.MyPermissionsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;

/**
 * Base page: the layout comes from getLayoutId. Once the view exists, ButterKnife binding, init
 * and initKotlinWidget run in that order.
 */
public abstract class AdFragment extends Fragment {
    public Context mContext;

    protected abstract int getLayoutId();

    protected void init() {
    }

    protected void initKotlinWidget() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set on attach, so mContext is available before onCreate and onCreateView.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only when some public method carries @Subscribe. getMethods lists public
        // methods, inherited ones included, so a non-public subscriber does not trigger
        // registration. The break keeps it to one register call.
        for (Method m : getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class)) {
                EventBus.getDefault().register(this);
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first, so bound fields are set when init and initKotlinWidget run.
        ButterKnife.bind(this, view);
        init();
        initKotlinWidget();
    }

    @Override
    public void onDestroy() {
        // The isRegistered check covers pages that never registered because they have no
        // @Subscribe method.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showFeedAd(FrameLayout container) {
    }

    public void showVideoAd() {
        fragmentAdClose();
    }

    protected void fragmentAdClose() {
    }

    public void requestPermission(String permission) {
        // requireActivity throws if the page is not attached at call time.
        MyPermissionsUtils.requestPermissionsTurn(requireActivity(), this::permissionSuc, permission);
    }

    protected void permissionSuc() {
    }
}
