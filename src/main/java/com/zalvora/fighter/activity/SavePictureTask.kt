/*
 * Saves the current edit record as a PNG, then finishes on the main thread: it hides loading,
 * posts a work-refresh event, shows a success toast and closes the editor.
 */
package com.zalvora.fighter.activity

import android.widget.Toast

import com.zalvora.fighter.entity.RefreshWorkEvent
import com.zalvora.fighter.util.ImageUtils


import org.greenrobot.eventbus.EventBus

class SavePictureTask(private val activity: PictureEditActivity) : () -> Unit {
    override fun invoke() {
        // The current position indexes the record list.
        ImageUtils.saveBitmapPNG(activity, activity.mPictureRecord[activity.mCurrentPosition])
        // The save runs on whichever thread calls invoke, but view and toast calls are posted to
        // the main thread.
        activity.runOnUiThread {
            activity.hideLoading()
            EventBus.getDefault().post(RefreshWorkEvent())
            Toast.makeText(activity, "保存成功~", Toast.LENGTH_SHORT).show()
            activity.finish()
        }
    }
}
