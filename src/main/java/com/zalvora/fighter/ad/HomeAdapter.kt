/*
 * Binds each saved work to a grid cell as a centre-cropped Glide thumbnail loaded from its path.
 */
package com.zalvora.fighter.ad

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zalvora.fighter.entity.MediaModel

/** The works grid of 编辑: a thumbnail per saved work. */
class HomeAdapter : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_work) {
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        // Glide's into on a recycled view cancels that view's earlier load, so a fast scroll shows
        // no stale thumbnail.
        Glide.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.iv_work))
    }
}
