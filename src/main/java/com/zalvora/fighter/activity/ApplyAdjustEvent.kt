/*
 * Applies the adjustment edit. It commits the image view, waits a fixed second, records the
 * resulting bitmap as a new step, resets the adjust controls and ends the edit mode.
 */
package com.zalvora.fighter.activity

import com.zalvora.fighter.R
import com.zero.magicshow.core.widget.MagicImageView


class ApplyAdjustEvent(private val activity: PictureEditActivity) : () -> Unit {
    override fun invoke() {
        activity.showLoadingC("")
        activity.findViewById<MagicImageView>(R.id.magic_image).commit()
        // The bitmap is read only after a fixed 1000 ms delay following commit, and loading covers
        // that wait.
        activity.findViewById<MagicImageView>(R.id.magic_image).postDelayed({
            activity.hideLoading()
            activity.pictureRecoder(activity.findViewById<MagicImageView>(R.id.magic_image).bitmap, false)
            // 重置调整
            activity.resetAdjust()
            activity.eventOver()
        }, 1000)
    }
}
