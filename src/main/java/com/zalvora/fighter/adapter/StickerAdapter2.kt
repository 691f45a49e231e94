/*
 * Shows stickers named by raw resource, looking each name up in the app's package at bind time.
 */
package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/** Stickers by raw resource name. */
class StickerAdapter2(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_gif_cell, data.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // getIdentifier returns 0 for a name with no raw resource, which leaves the cell empty.
        holder.setImageResource(R.id.iv_item, context.resources.getIdentifier(item, "raw", context.packageName))
    }
}
