package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/** Effect thumbnails; the checked one is kept by value so it stays right when the list changes. */
class SpecialEffectsAdapter(data: List<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_pe_image, data.toMutableList()) {
    private var checkData = -1

    /** Checks the item equal to [item] (-1 none); false when it is already checked. */
    fun updateCheckData(item: Int): Boolean {
        if (item == checkData) return false
        checkData = item
        notifyDataSetChanged()
        return true
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_item, item)
        holder.markChecked(item == checkData)
    }
}
