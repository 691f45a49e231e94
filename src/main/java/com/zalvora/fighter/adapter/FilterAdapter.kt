/*
 * Lists the given filters by name in the order passed, tinting the checked row; the list is
 * copied, so the caller's list is never modified.
 */
package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zero.magicshow.core.filter.utils.MagicFilterType

/** The filters by name; item 0 (NONE) is the original. */
class FilterAdapter(data: List<MagicFilterType>) : BaseCheckPositionAdapter2<MagicFilterType>(R.layout.item_gif_text, data.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: MagicFilterType) {
        holder.setText(R.id.tv_item, item.name)
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }
}
