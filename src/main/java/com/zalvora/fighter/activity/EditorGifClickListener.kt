/*
 * Delete tool for the GIF editor's frame strip. It works on the adapter's checked position, which
 * the activity shares. After a change it refreshes the canvas, the preview and the total time.
 */
package com.zalvora.fighter.activity

import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_gif_editor.*

/** The frames tool: after a confirmation removes the checked frame (never the last one) and checks its neighbour. */
class EditorGifClickListener(private val activity: GifEditorActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val adapter = activity.gifAdapter
        if (adapter.itemCount < 2) {
            activity.showErrorTip(activity.topBar, "至少保留一张图片")
            return
        }
        QMUIDialog.MessageDialogBuilder(activity)
            .setMessage("确定删除当前图片？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("删除") { dialog, _ ->
                dialog.dismiss()
                val position = adapter.baseCheckPosition
                adapter.removeAt(position)
                adapter.baseCheckPosition = -1
                // minOf clamps to the new last index. Removing index 4 of 5 frames leaves 4, so
                // index 3 is checked. Removing index 1 keeps index 1, which is now the frame that
                // followed it.
                adapter.updateCheckPosition(minOf(position, adapter.itemCount - 1))
                activity.refreshCanvasImage(true)
                // A checked position of 0 gets no refreshImage call here.
                if (adapter.baseCheckPosition > 0) activity.refreshImage(adapter.getItem(adapter.baseCheckPosition).path)
                activity.calcTime()
            }.show()
    }
}
