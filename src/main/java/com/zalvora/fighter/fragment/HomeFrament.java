/*
 * Home tab that puts a rewarded video ad in front of each action. A button tap or a meme grid tap
 * records the choice in clickPos or imgPos and calls showVideoAd. fragmentAdClose later acts on
 * whatever was recorded. Button taps open the media picker with one request code per button, and
 * the callback registered in onAttach sends the picked files, by that code, to the avatar, GIF
 * editor or video-to-GIF screen. Grid taps open a full-screen preview that starts at the tapped
 * meme.
 */
package com.zalvora.fighter.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cc.shinichi.library.ImagePreview;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zalvora.fighter.R;
import com.zalvora.fighter.activity.AvatarMakeActivity;
import com.zalvora.fighter.activity.GifEditorActivity;
import com.zalvora.fighter.activity.ToGifActivity;
import com.zalvora.fighter.ad.AdFragment;
import com.zalvora.fighter.adapter.MemeAdapter;
import com.zalvora.fighter.decoration.GridSpaceItemDecoration;
import com.zalvora.fighter.entity.GifPicModel;
import com.zalvora.fighter.entity.ImageModel;
import com.zalvora.fighter.entity.MediaModel;
import com.zalvora.fighter.entity.PickerMediaParameter;
import com.zalvora.fighter.view.PickerMediaContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFrament extends AdFragment {

    @BindView(R.id.list1)
    RecyclerView list1;
    @BindView(R.id.fl_feed)
    FrameLayout flFeed;
    //点击的位置
    private int clickPos = -1;
    private Intent intent;
    //资源适配器
    private MemeAdapter memeAdapter;
    //预览资源的位置
    private int imgPos = -1;
    //所要预览的所有图片的路径
    private List<String> data;

    private ActivityResultLauncher<PickerMediaParameter> pickerMedia;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach because activity-result launchers must be registered before the
        // fragment is created; a later call throws IllegalStateException.
        pickerMedia = registerForActivityResult(new PickerMediaContract(), it -> {
            // When the picker returns without a selection, isPicker is false and nothing happens.
            if (it.isPicker()) {
                ArrayList<GifPicModel> gifPicModels = new ArrayList<>();
                for (MediaModel mediaModel : it.getResultData()) {
                    // Paths whose file no longer exists are left out, so gifPicModels can be
                    // shorter than the result data; each entry is stamped with the current time.
                    if (new File(mediaModel.getPath()).exists()) {
                        gifPicModels.add(new GifPicModel(mediaModel.getPath(), System.currentTimeMillis()));
                    }
                }
                switch (it.getRequestCode()) {
                    case 0:
                        // Code 0 reads the first item from the raw result rather than the filtered
                        // list, so it needs at least one returned item.
                        AvatarMakeActivity.Companion.show(context,it.getResultData().get(0).getPath());
                        break;

                    case 1://制作GIF（选图:选择1张）
                        // Codes 1, 2 and 3 all open the GIF editor with the filtered list and pass
                        // the same number on as its third argument.
                        GifEditorActivity.Companion.show(mContext, gifPicModels,1);
                        break;
                    case 2://制作GIF（选图:选择多张）
                        GifEditorActivity.Companion.show(mContext, gifPicModels,2);
                        break;
                    case 3://制作GIF（选图:选择多张）
                        GifEditorActivity.Companion.show(mContext, gifPicModels,3);
                        break;
                    case 4:
                        // After the loop, videoPath holds the first picked path.
                        String videoPath = "";
                        // If nothing was returned, the loop never runs and videoPath stays empty.
                        ArrayList<String> paths = new ArrayList<>();
                        for (MediaModel mediaModel : it.getResultData()) {
                            paths.add(mediaModel.getPath());
                             videoPath=paths.get(0);
                        }
                        ToGifActivity.Companion.show(requireActivity(), videoPath, "视频转GIF");
                        break;
                    default:
                        break;
                }
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ui;
    }

    @Override
    protected void init() {
        showFeedAd(flFeed);
        // Four columns. The decoration gets the same column count, plus spacing of 18dp and 13dp
        // converted to pixels.
        list1.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list1.addItemDecoration(
                new GridSpaceItemDecoration(4, QMUIDisplayHelper.dp2px(getContext(), 18), QMUIDisplayHelper.dp2px(getContext(), 13)));
        memeAdapter = new MemeAdapter(ImageModel.getMemes());
        list1.setAdapter(memeAdapter);
        memeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Only records the position and the list to preview; the preview itself opens
                // after the ad closes.
                imgPos = position;
                data =  ImageModel.getMemes();
                showVideoAd();
            }
        });

    }

    @OnClick({R.id.vid, R.id.head, R.id.meme, R.id.pic, R.id.gif})
    public void onClick(View view) {
        // Stores the tapped view's id, which fragmentAdClose maps to a picker request.
        clickPos = view.getId();
        showVideoAd();
    }

    @Override
    protected void fragmentAdClose() {
        // Posted to the list's message queue, so the follow-up runs on the UI thread after the
        // ad-close callback returns.
        list1.post(new Runnable() {
            @Override
            public void run() {
                // A pending button tap takes priority over a grid tap. clickPos goes back to -1
                // after each run, but imgPos keeps its last value.
                if (clickPos != -1) {
                    switch (clickPos) {
                        case R.id.head://头像
                            // Avatar and meme requests keep the default of exactly one picture.
                            pickerMedia.launch(new PickerMediaParameter().picture().requestCode(0));
                            break;
                        case R.id.meme://表情
                            pickerMedia.launch(new PickerMediaParameter().picture().requestCode(1));
                            break;
                        case R.id.gif://GIF
                            // The two multi-picture buttons both ask for 2 to 100 pictures and
                            // differ only in request code.
                            pickerMedia.launch(new PickerMediaParameter().picture().min(2).max(100).requestCode(2));
                            break;
                        case R.id.pic:
                            pickerMedia.launch(new PickerMediaParameter().picture().min(2).max(100).requestCode(3));
                            break;
                        case R.id.vid://视频
                            // Video keeps the default minimum of 1 and allows up to 20, while the
                            // callback uses only the first path.
                            pickerMedia.launch(new PickerMediaParameter().video().max(20).requestCode(4));
                            break;
                    }

                } else if(imgPos != -1){
                    ImagePreview.getInstance()
                            //上下文
                            .setContext(requireContext())
                            //从第几张图片开始
                            .setIndex(imgPos)
                            .setImageList(data)
                            //显示右上角关闭按钮
                            .setShowCloseButton(true)
                            //显示左下角下载按钮
                            .setShowDownButton(true)
                            //调起预览
                            .start();
                }
                clickPos = -1;
            }

        });

    }

}
