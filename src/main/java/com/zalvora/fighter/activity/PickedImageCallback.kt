/*
 * Handles media-picker results for the picture editor. A picked result with request code 1 loads
 * the first chosen item straight into the frame image view. Any other request code loads that item
 * as a Drawable behind a loading indicator and adds it to the sticker view once it is ready. If
 * the load fails, the loading indicator is hidden and an error tip appears on the top bar. Results
 * that are not picker results are ignored entirely.
 */
package com.zalvora.fighter.activity

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.activity.result.ActivityResultCallback

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zalvora.fighter.R
import com.zalvora.fighter.entity.PickerMediaResult
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.StickerView

class PickedImageCallback(private val activity: PictureEditActivity) :
    ActivityResultCallback<PickerMediaResult> {
    override fun onActivityResult(result: PickerMediaResult) {
        if (result.isPicker) {
            // Request code 1 picks the frame image, anything else adds a sticker
            if (result.requestCode == 1) {
                // Only element 0 of the result data is used, so an empty list would throw here.
                Glide.with(activity).load(result.resultData[0].path)
                    .into(activity.findViewById<ImageView>(R.id.iv_frame))
            } else {
                // The loading indicator stays visible until one of the target callbacks below
                // hides it.
                activity.showLoadingC("")
                Glide.with(activity).asDrawable().load(result.resultData[0].path).into(
                    object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            activity.hideLoading()
                            // The sticker is added only after Glide has delivered the decoded
                            // drawable.
                            StickerUtils.addSticker(
                                activity.findViewById<StickerView>(R.id.sticker_view),
                                resource
                            )
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            activity.hideLoading()
                            // The tip is anchored to the top bar so it shows over the editor.
                            activity.showErrorTip(activity.findViewById<QMUITopBarLayout>(R.id.topBar), "图片有误")
                        }

                        // Left empty: this target draws into no view of its own, so there is
                        // nothing to clear.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
            }
        }
    }
}
