/*
 * Saves the current edit record as a PNG, then finishes on the main thread: it hides loading,
 * posts a work-refresh event, shows a success toast and closes the editor.
 */
package com.zalvora.fighter.activity

import android.graphics.Bitmap
import android.widget.Toast

import com.zalvora.fighter.entity.RefreshWorkEvent
import com.zalvora.fighter.util.ImageUtils


import org.greenrobot.eventbus.EventBus

class SavePictureTask(private val activity: PictureEditActivity) : () -> Unit {
    override fun invoke() {
        // The current position indexes the record list. A non-Bitmap entry fails the cast before
        // anything is saved.
        val bitmap = activity.mPictureRecord[activity.mCurrentPosition]
        ImageUtils.saveBitmapPNG(activity, bitmap as Bitmap)
        // The save runs on whichever thread calls invoke, but view and toast calls are posted to
        // the main thread.
        activity.runOnUiThread {
            activity.hideLoading()
            EventBus.getDefault().post(RefreshWorkEvent())
            val toast = Toast.makeText(activity, "保存成功~", Toast.LENGTH_SHORT)
            toast.show()
            activity.finish()
        }
    }
}
