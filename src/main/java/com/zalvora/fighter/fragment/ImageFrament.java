/*
 * Wallpaper tab. A horizontal strip of thumbnails chooses which wallpaper the large img view
 * shows, and tapping that image plays a rewarded video ad before a full-screen preview opens.
 * checkPos tracks the current choice. The img click copies it into imgPos and path, which
 * fragmentAdClose reads once the ad closes.
 */
package com.zalvora.fighter.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cc.shinichi.library.ImagePreview;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zalvora.fighter.R;
import com.zalvora.fighter.ad.AdFragment;
import com.zalvora.fighter.adapter.ImageAdapter;
import com.zalvora.fighter.entity.ImageModel;

import java.util.List;

public class ImageFrament extends AdFragment {

    @BindView(R.id.list1)
    RecyclerView list1;
    @BindView(R.id.img)
    ImageView img;
    /**
     * Fetched once when the fragment is constructed; the adapter, initShow and the preview all
     * index into this one list.
     */
    private List<String> data = ImageModel.getWallpapers();
    //选择图片的下标
    private int checkPos = 0;
    //选择资源的适配器
    private ImageAdapter imageAdapter;
    //当前图片路径
    private String path;
    private int imgPos = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }

    @Override
    protected void init() {
        list1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter(data);
        list1.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                checkPos = position;
                initShow(checkPos);
            }
        });
        // Shows the first wallpaper before any tap, so data must hold at least one entry.
        initShow(0);
        // Records the shown wallpaper's path before the ad, since the preview runs later in
        // fragmentAdClose.
        img.setOnClickListener((it)->{
            imgPos= checkPos;
            path = data.get(imgPos);
            showVideoAd();
        });
    }

    private void initShow(int pos){
        Glide.with(mContext).load(data.get(pos)).into(img);
    }

    @Override
    protected void fragmentAdClose() {
        list1.post(new Runnable() {
            @Override
            public void run() {
                // checkPos starts at 0 and is only ever set to adapter positions, so this check
                // passes on every ad close and the preview shows the last path the img tap stored.
                if (checkPos != -1) {
                    ImagePreview.getInstance()
                            //上下文
                            .setContext(requireContext())
                            .setImage(path)
                            //显示右上角关闭按钮
                            .setShowCloseButton(true)
                            //显示左下角下载按钮
                            .setShowDownButton(true)
                            //调起预览
                            .start();
                }
            }

        });

    }


}
