package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zalvora.fighter.util.ThisUtils

/** The frames of ThisUtils.getFrameBigList by position; item 0 stands for the custom-frame picker. */
class FrameAdapter : BaseCheckPositionAdapter2<Int>(R.layout.item_pe_image, ThisUtils.getFrameBigList()) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_item, item)
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
