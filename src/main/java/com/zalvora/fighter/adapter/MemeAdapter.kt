/*
 * Loads each picture string into a grid cell through Glide with no crop, so the cell's layout
 * decides how it fits.
 */
package com.zalvora.fighter.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/** The meme grid of 首页. */
class MemeAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_meme, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_meme))
    }
}
