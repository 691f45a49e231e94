/*
 * Loops on the calling thread, decoding each frame file there. Only setImageBitmap is posted to
 * the main thread.
 */
package com.zalvora.fighter.activity

import android.app.Dialog
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.zalvora.fighter.R
import kotlinx.android.synthetic.main.activity_gif_editor.*

/** Plays the frames in the dialog, progress + 50 ms a frame, until [stop] answers true. */
class GifPlayRunnable(private val activity: GifEditorActivity, private val stop: () -> Boolean, private val dialog: Dialog) : Runnable {
    override fun run() {
        val image = dialog.findViewById<ImageView>(R.id.iv_gif)!!
        var i = 0
        while (!stop()) {
            // The modulo wraps the index, so 3 frames play 0, 1, 2, 0, 1 and so on.
            val bitmap = BitmapFactory.decodeFile(activity.gifAdapter.getItem(i++ % activity.gifAdapter.itemCount).path)
            activity.runOnUiThread { image.setImageBitmap(bitmap) }
            // The seek bar is read on every pass, so moving it changes speed during playback.
            Thread.sleep(activity.sb_editor.progress + 50L)
        }
    }
}
