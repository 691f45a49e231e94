/*
 * Lists crop ratios as text labels and tints the checked one.
 */
package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zalvora.fighter.entity.CanvasCropModel

/** Crop ratios; item 0 is no crop. */
class CanvasCropAdapter : BaseCheckPositionAdapter2<CanvasCropModel>(
    R.layout.item_gif_text,
    arrayOf(0 to 0, 1 to 1, 3 to 4, 4 to 3, 9 to 16, 16 to 9, 2 to 3, 3 to 2).mapTo(ArrayList()) { CanvasCropModel(it.first, it.second) }
) {
    override fun convert(holder: BaseViewHolder, item: CanvasCropModel) {
        // Only x is tested, so the 0:0 entry reads 原图 and any other reads x:y, for example 9 to 16
        // as 9:16.
        holder.setText(R.id.tv_item, if (item.x == 0) "原图" else "${item.x}:${item.y}")
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
