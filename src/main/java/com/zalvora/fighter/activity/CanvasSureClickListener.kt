package com.zalvora.fighter.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.zalvora.fighter.App
import com.zalvora.fighter.adapter.CanvasCropAdapter
import com.zalvora.fighter.entity.GifPicModel
import com.zalvora.fighter.util.ImageUtils
import kotlinx.android.synthetic.main.activity_gif_editor.*

/** With a crop chosen, crops every frame to the marked area as new frames; then closes the canvas panel. */
class CanvasSureClickListener(private val activity: GifEditorActivity, private val cropAdapter: CanvasCropAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        val a = activity
        if (cropAdapter.baseCheckPosition > 0) {
            val whole = a.crop_image_view.wholeImageRect
            val crop = a.crop_image_view.cropRect
            val frames = a.gifAdapter.data.map {
                val b = BitmapFactory.decodeFile(it.path)
                // The crop area is marked on the shown frame; other frames are cropped at the same proportions.
                val kx = b.width.toFloat() / whole.width()
                val ky = b.height.toFloat() / whole.height()
                val c = Bitmap.createBitmap(
                    b, (crop.left * kx).toInt(), (crop.top * ky).toInt(), (crop.width() * kx).toInt(), (crop.height() * ky).toInt()
                )
                GifPicModel(ImageUtils.saveBitmapJPG(a, c, App.getContext().cacheTempPath), System.currentTimeMillis())
            }
            // The canvas shows the first frame after the refresh, so it becomes the checked one.
            a.gifAdapter.baseCheckPosition = 0
            a.gifAdapter.setList(frames)
            cropAdapter.updateCheckPosition(0)
            a.crop_image_view.visibility = View.GONE
            a.refreshCanvasImage(true)
        }
        a.hideView(a.cl_editor_canvas)
    }
}
