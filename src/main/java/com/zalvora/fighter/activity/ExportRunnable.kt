/*
 * Builds the GIF from the editor's frames; all view updates at the end are posted through
 * runOnUiThread. The first frame sets the GIF size. Each frame is fitted onto one reused bitmap,
 * read into a pixel array and added with a shared delay. After encoding finishes and the stream
 * closes, the main thread hides loading, shows the path, posts a refresh for the works list and
 * finishes.
 */
package com.zalvora.fighter.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.Image
import com.squareup.gifencoder.ImageOptions
import com.zalvora.fighter.App
import com.zalvora.fighter.entity.RefreshWorkEvent
import kotlinx.android.synthetic.main.activity_gif_editor.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Encodes every frame, fitted on the canvas colour at the first frame's size and under the frame overlay
 * while it shows, progress + 50 ms a frame, into a GIF in the works folder; then leaves.
 */
class ExportRunnable(private val activity: GifEditorActivity) : Runnable {
    override fun run() {
        val a = activity
        val paths = a.gifAdapter.data.map { it.path }
        // An empty frame list throws here. This frame's size becomes the size of every GIF frame.
        val first = BitmapFactory.decodeFile(paths[0])
        val w = first.width
        val h = first.height
        val overlay = if (a.v_frame.visibility == View.VISIBLE) ContextCompat.getDrawable(a, a.canvasFrame) else null
        // The delay is the seek bar progress plus 50 ms. Progress 0 gives 50 ms and progress 150
        // gives 200 ms per frame.
        val options = ImageOptions().setDelay(a.sb_editor.progress + 50L, TimeUnit.MILLISECONDS)
        val file = File(App.getContext().imgPath, "GIF_${System.currentTimeMillis()}.gif")
        // One bitmap, canvas and pixel buffer serve every frame. The buffer holds w*h ints in row
        // order.
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val pixels = IntArray(w * h)
        FileOutputStream(file).use { stream ->
            val encoder = GifEncoder(stream, w, h, 0)
            for (path in paths) {
                val frame = BitmapFactory.decodeFile(path)
                // The smaller ratio makes the whole frame fit. A 200x100 frame on a 100x100 GIF
                // gets k = 0.5 and is drawn 100x50 at y 25..75.
                val k = minOf(w.toFloat() / frame.width, h.toFloat() / frame.height)
                val fw = frame.width * k / 2
                val fh = frame.height * k / 2
                // Repainting the background each time hides the previous frame behind the
                // letterbox bars.
                canvas.drawColor(a.canvasBg)
                canvas.drawBitmap(frame, null, RectF(w / 2f - fw, h / 2f - fh, w / 2f + fw, h / 2f + fh), null)
                // The overlay is stretched to the full GIF size and drawn last, so it sits on top.
                overlay?.apply { setBounds(0, 0, w, h) }?.draw(canvas)
                out.getPixels(pixels, 0, w, 0, 0, w, h)
                // fromRgb takes rows, so the flat buffer is split into h arrays of w pixels each.
                encoder.addImage(Image.fromRgb(Array(h) { pixels.copyOfRange(it * w, it * w + w) }), options)
            }
            encoder.finishEncoding()
        }
        a.runOnUiThread {
            a.hideLoading()
            Toast.makeText(a, "已保存到：${file.path}", Toast.LENGTH_SHORT).show()
            EventBus.getDefault().post(RefreshWorkEvent())
            a.finish()
        }
    }
}
