/*
 * Lists font asset paths as labels drawn in their own font, tinted when checked.
 */
package com.zalvora.fighter.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R

/** Font asset paths, each shown in its font; "" is the default font. */
class TypefaceAdapter2(data: List<String>) : BaseCheckPositionAdapter2<String>(R.layout.item_gif_text, data.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.tv_item).apply {
            // The label is the file name without folder or extension, so "fonts/abc.ttf" reads
            // "abc"; the empty path reads 默认.
            text = if (item.isEmpty()) "默认" else item.substringAfterLast('/').substringBeforeLast('.')
            // The font is loaded from assets again at each bind.
            typeface = if (item.isEmpty()) Typeface.DEFAULT else Typeface.createFromAsset(context.assets, item)
        }
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
