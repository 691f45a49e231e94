package com.zalvora.fighter.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/** Pen and text colours; the first is checked at first and is GraffitiView's default. */
class GraffitiColorAdapter : BaseCheckPositionAdapter2<Int>(
    R.layout.item_pe_image, mutableListOf(
        Color.RED, Color.WHITE, Color.BLACK, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN
    )
) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageDrawable(R.id.iv_item, ColorDrawable(item))
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
