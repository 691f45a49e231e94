/*
 * Shows each picture string, a path or URI Glide can load such as the asset URIs ImageModel
 * builds, as a centre-cropped thumbnail in a strip.
 */
package com.zalvora.fighter.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/** The strip of wallpaper thumbnails of 壁纸. */
class ImageAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_strip, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).centerCrop().into(holder.getView<ImageView>(R.id.iv_strip))
    }
}
