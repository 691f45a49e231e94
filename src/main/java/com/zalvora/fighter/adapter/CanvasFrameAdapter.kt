/*
 * Shows each frame overlay's image resource in a cell and tints the checked one.
 */
package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zalvora.fighter.entity.CanvasFrameModel

/** Frame overlays; item 0 is no frame. */
class CanvasFrameAdapter : BaseCheckPositionAdapter2<CanvasFrameModel>(
    R.layout.item_gif_image, listOf(0, R.mipmap.ic_gif_frame_1, R.mipmap.ic_gif_frame_2, R.mipmap.ic_gif_frame_3, R.mipmap.ic_gif_frame_4)
        .mapTo(ArrayList()) { CanvasFrameModel(it) }
) {
    override fun convert(holder: BaseViewHolder, item: CanvasFrameModel) {
        // The first entry has bigIcon 0, and setImageResource(0) leaves its cell without a
        // picture.
        holder.setImageResource(R.id.iv_item, item.bigIcon)
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
