/*
 * Lists the camera filters by name with a tick on the checked one; the checked index comes from
 * the constructor instead of the base default 0.
 */
package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zero.magicshow.common.utils.Constants
import com.zero.magicshow.core.filter.utils.MagicFilterType

/** Filters of Constants.FILTER_TYPES by name; checkPosition -1 checks none. */
class CameraFilterAdapter(checkPosition: Int = -1) :
    BaseCheckPositionAdapter2<MagicFilterType>(R.layout.item_camera_filter, Constants.FILTER_TYPES.toMutableList()) {

    init {
        baseCheckPosition = checkPosition
    }

    override fun convert(holder: BaseViewHolder, item: MagicFilterType) {
        // getItemPosition looks the item up in the data list, so the tick follows the data index
        // with no header offset.
        holder.setText(R.id.tv_camera_filter, item.name)
            .setVisible(R.id.iv_camera_filter_check, getItemPosition(item) == baseCheckPosition)
    }
}
