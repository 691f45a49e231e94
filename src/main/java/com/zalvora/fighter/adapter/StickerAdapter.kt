/*
 * Shows each sticker resource id as an image in a cell, with no checked state.
 */
package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

class StickerAdapter(data: List<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_pe_sticker, data.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_item, item)
    }
}
