/*
 * Shows the item layout's text in each Typeface, tinting the checked row; it starts with an empty
 * list.
 */
package com.zalvora.fighter.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

class TypefaceAdapter : BaseCheckPositionAdapter2<Typeface>(R.layout.item_pe_typeface) {
    override fun convert(holder: BaseViewHolder, item: Typeface) {
        holder.getView<TextView>(R.id.tv_item).typeface = item
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
