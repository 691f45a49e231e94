/*
 * Applies the filter edit. It commits the image view and waits one second. It then records the
 * filtered bitmap, switches the preview back to the original filter and ends the edit mode.
 */
package com.zalvora.fighter.activity

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.zalvora.fighter.R
import com.zero.magicshow.core.widget.MagicImageView


class ApplyFilterEvent(private val activity: PictureEditActivity) : () -> Unit {
    override fun invoke() {
        activity.showLoadingC("")
        activity.findViewById<MagicImageView>(R.id.magic_image).commit()
        // The 1000 ms delay is fixed and does not depend on when commit actually finishes.
        activity.findViewById<MagicImageView>(R.id.magic_image).postDelayed({
            activity.hideLoading()
            activity.pictureRecoder(activity.findViewById<MagicImageView>(R.id.magic_image).bitmap, false)
            // 重置回原图
            activity.findViewById<QMUIRadiusImageView2>(R.id.qiv2_filter_original).performClick()
            activity.eventOver()
        }, 1000)

    }
}
