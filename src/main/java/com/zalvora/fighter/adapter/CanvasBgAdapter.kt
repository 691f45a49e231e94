/*
 * Offers a fixed set of colour swatches drawn as ColorDrawables, in one of two orders chosen by
 * type, and tints the checked swatch.
 */
package com.zalvora.fighter.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/**
 * Eighteen ARGB colours; for type 1 the constructor moves the entry at index 1 to the front,
 * giving WHITE, BLACK, GRAY with the rest in order.
 */
private val COLORS = listOf(
    Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800.toInt(), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
    Color.MAGENTA, 0xFF9C27B0.toInt(), 0xFF795548.toInt(), 0xFFE91E63.toInt(), 0xFF8BC34A.toInt(),
    0xFF009688.toInt(), 0xFF3F51B5.toInt(), 0xFFFFC0CB.toInt(), Color.DKGRAY
)

/** Canvas colours (type 0, black first, the canvas default) or the text and pen palette (type 1, white first). */
class CanvasBgAdapter(type: Int = 0) : BaseCheckPositionAdapter2<Int>(
    R.layout.item_gif_cell, COLORS.toMutableList().apply { if (type == 1) add(0, removeAt(1)) }
) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageDrawable(R.id.iv_item, ColorDrawable(item))
        // The holder's layout position matches the data index only while the list has no header.
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
