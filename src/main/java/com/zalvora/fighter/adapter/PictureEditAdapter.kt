package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/** Marks the checked item of the picture editor's lists with a tinted background. */
internal fun BaseViewHolder.markChecked(checked: Boolean) {
    itemView.setBackgroundColor(if (checked) 0x663F8CFF else 0)
}

/** The editor's seven tools, numbered as PictureEditActivity switches them; none checked at first. */
class PictureEditAdapter : BaseCheckPositionAdapter2<Pair<Int, String>>(
    R.layout.item_picture_edit, mutableListOf(
        R.mipmap.ic_pe_filter to "滤镜", R.mipmap.ic_pe_graffiti to "涂鸦", R.mipmap.ic_pe_sticker to "贴纸",
        R.mipmap.ic_pe_effects to "特效", R.mipmap.ic_pe_adjust to "调整", R.mipmap.ic_pe_frame to "相框",
        R.mipmap.ic_pe_text to "文字"
    )
) {
    init {
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: Pair<Int, String>) {
        holder.setImageResource(R.id.qib_item, item.first).setText(R.id.tv_item, item.second)
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
