/*
 * Robolectric tests of the GIF editor and the video-to-GIF screen, run with native graphics so
 * real pixels are decoded and compared. Frames are small 40 by 20 single-colour PNGs written to
 * the cache dir. open starts GifEditorActivity with a type and those frames and waits for the
 * canvas bitmap. Tests then press tool buttons and list rows and check the edited frame's file by
 * sampling pixels with near. The later tests cover speed labels, frame removal, frame delays in
 * the exported GIF, and how ToGifActivity turns a shadowed video into editor frames.
 */
package com.zalvora.fighter

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.Color.*
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import android.view.*
import android.view.MotionEvent.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.zalvora.fighter.R.id.*
import com.zalvora.fighter.activity.GifEditorActivity
import com.zalvora.fighter.activity.ToGifActivity
import com.zalvora.fighter.entity.GifPicModel
import com.zero.magicshow.core.widget.MagicImageView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GifEditorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var act: Activity
    /**
     * act holds whichever activity is under test, so v and title also work for ToGifActivity. a
     * casts it for members that only the editor has.
     */
    private val a get() = act as GifEditorActivity
    private val magic get() = v<MagicImageView>(magic_image_view)

    private fun bitmap(c: Int) = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
    /**
     * Each call writes a new temp file, so no two frames share a path.
     */
    private fun frame(c: Int) = GifPicModel(File.createTempFile("frame", ".png", app.cacheDir).apply {
        outputStream().use { bitmap(c).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path, 0)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> v(id: Int): T = act.findViewById<T>(id)!!
    private fun vis(vararg ids: Int) = ids.map { v<View>(it).visibility }
    private fun click(id: Int) = v<View>(id).performClick().also { idle() }
    private fun clickItem(id: Int, pos: Int) {
        // Scrolls first so the holder for pos is laid out, because
        // findViewHolderForAdapterPosition returns null for rows that are not attached.
        v<RecyclerView>(id).scrollToPosition(pos)
        idle()
        v<RecyclerView>(id).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }
    /**
     * Down time and event time are both the current uptime, so each event gets a fresh timestamp.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) = SystemClock.uptimeMillis().let { view.dispatchTouchEvent(obtain(it, it, action, x, y, 0)) }

    /**
     * Flattens a view tree depth-first, parent before children, so dialogs and the top bar can be
     * searched by type or text.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    private fun dialogAction(text: String) {
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == text }.performClick()
        idle()
    }
    private fun title() = views(v(topBar)).filterIsInstance<QMUIQQFaceView>().first().text.toString()
    private val seek get() = v<SeekBar>(sb_editor)
    private fun label() = v<TextView>(tv_editor).text.toString()

    /**
     * Sums the absolute differences of the blue, green and red bytes (shifts 0, 8 and 16) and
     * accepts a total under 60, ignoring alpha. For example, RED against 0xFFF01010 gives 15 + 16
     * + 16 = 47, which is accepted.
     */
    private fun near(c: Int, e: Int) = (0..2).sumOf { abs((c shr 8 * it and 255) - (e shr 8 * it and 255)) } < 60
    /**
     * i defaults to the checked frame, so path and pixel read the file of the frame being edited.
     * pixel samples its centre (20, 10) by default.
     */
    private fun path(i: Int = a.gifAdapter.baseCheckPosition) = a.gifAdapter.getItem(i).path
    private fun pixel(i: Int = a.gifAdapter.baseCheckPosition, x: Int = 20, y: Int = 10) = BitmapFactory.decodeFile(path(i)).getPixel(x, y)
    /**
     * A test continues only once the canvas bitmap equals the checked frame's file on disk.
     */
    private fun shown() = waitFor { magic.originBitmap.sameAs(BitmapFactory.decodeFile(path())) }

    private fun open(type: Int, vararg frames: GifPicModel): GifEditorActivity {
        val intent = Intent(app, GifEditorActivity::class.java).putExtra(GifEditorActivity.paramsType, type)
            .putParcelableArrayListExtra(GifEditorActivity.paramsImageList, arrayListOf(*frames))
        act = Robolectric.buildActivity(GifEditorActivity::class.java, intent).setup().get()
        // With no frames there is no bitmap to wait for. Type 2 with an empty list closes the
        // activity and shows an error toast.
        if (frames.isNotEmpty()) waitFor { magic.originBitmap != null }
        return a
    }

    /**
     * Taps the checked frame again, confirms the dialog action and waits until the canvas matches
     * the updated file.
     */
    private fun applyStickers() {
        clickItem(recycler_gif, a.gifAdapter.baseCheckPosition)
        dialogAction("应用")
        shown()
    }

    @Test
    fun typesOpenWithTitleAndToolsEmptyListCloses() {
        // Type 1 hides the frame tool, fl and the fps row but shows the edit bar. Type 2 shows all
        // of them plus play, and type 3 hides the edit bar but shows fl.
        open(1, frame(RED))
        assertEquals("表情diy", title())
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE), vis(qib_editor_gif, fl, ll_editor_fps, ll_edit))
        open(2, frame(RED))
        assertEquals("gif制作", title())
        assertEquals(setOf(View.VISIBLE), vis(qib_editor_gif, fl, ll_editor_fps, ll_edit, qib_play).toSet())
        open(3, frame(RED), frame(BLUE))
        assertEquals("图片转gif", title())
        assertEquals(listOf(View.GONE, View.VISIBLE), vis(ll_edit, fl))
        assertTrue(open(2).isFinishing)
        assertEquals("图片错误！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun drawingToolsChangeTheEditedFrame() {
        open(2, frame(BLUE), frame(BLUE))
        click(qib_graffiti)
        val pen = v<View>(graffiti_view)
        val (w, h) = pen.width.toFloat() to pen.height.toFloat()
        // A zigzag from 30% to about 70% of the pen view's height, with x alternating between 0
        // and full width, crosses the centre row. The frame must then be red at its centre but
        // still blue at the top row and in frame 1.
        touch(pen, ACTION_DOWN, 0f, h * .3f)
        for (k in 0..(h * .1f).toInt()) touch(pen, ACTION_MOVE, w * (k % 2), h * .3f + 4 * k)
        touch(pen, ACTION_UP, 0f, h * .7f)
        click(qib_graffiti_sure)
        assertTrue(near(pixel(), RED) && near(pixel(y = 1), BLUE) && near(pixel(1), BLUE))
        shown()

        click(qib_sticker)
        // Sticker 26, once applied, leaves a mostly green centre.
        clickItem(recycler_sticker, 26)
        click(qib_sticker_sure)
        applyStickers()
        assertTrue(green(pixel()) > 150 && red(pixel()) < 120)

        click(qib_text)
        // Text in the second typeface and second colour, once applied, leaves a near-black centre.
        clickItem(recycler_text_typeface, 1)
        clickItem(recycler_text_color, 1)
        v<EditText>(et_editor_text).setText("██")
        click(qib_text_sure)
        applyStickers()
        assertTrue(near(pixel(), BLACK))
    }

    @Test
    fun filterAdjustAndCropChangeTheFrames() {
        open(2, frame(BLUE), frame(BLUE))
        click(qib_filter)
        // Filter 15 turns only the edited frame from blue to near yellow, and frame 1 stays blue.
        clickItem(recycler_filter, 15)
        click(qib_filter_sure)
        assertTrue(near(pixel(), YELLOW) && near(pixel(1), BLUE))

        click(qib_adjust)
        click(rb_brightness)
        val bar = v<View>(two_line_seek_bar)
        // An up event at the right end of the two-line bar, in brightness mode, takes the frame to
        // about (255, 255, 127).
        touch(bar, ACTION_UP, bar.width.toFloat(), 1f)
        click(qib_adjust_sure)
        assertTrue(near(pixel(), rgb(255, 255, 127)))

        click(qib_canvas)
        // Crop option 1 turns both frames from 40 by 20 into 20 by 20 and hides the crop view, so
        // a crop applies to every frame.
        clickItem(recycler_canvas_crop, 1)
        click(qib_canvas_sure)
        assertTrue((0..1).all { BitmapFactory.decodeFile(path(it)).run { width == 20 && height == 20 } })
        assertEquals(View.GONE, v<View>(crop_image_view).visibility)
    }

    @Test
    fun speedLabelFollowsSliderAndPlayShowsFrames() {
        open(2, frame(RED), frame(BLUE))
        // Two frames at the default speed read 0.2 s and one frame reads 0.1 s, so the time grows
        // with the frame count. Progress 150 doubles it to 0.4 s.
        assertEquals("2张/0.2s", label())
        seek.progress = 150
        assertEquals("2张/0.4s", label())
        seek.progress = 0
        // Progress is set to 0 before play, and the preview dialog's image is sampled until both
        // red and blue have been seen.
        click(qib_play)
        val dialog = ShadowDialog.getLatestDialog()
        val seen = HashSet<Int>()
        waitFor {
            (dialog.findViewById<ImageView>(iv_gif)!!.drawable as? BitmapDrawable)?.let { seen.add(it.bitmap.getPixel(1, 1)) }
            seen == setOf(RED, BLUE)
        }
        dialog.dismiss()
    }

    @Test
    fun removingFrameUpdatesStripCanvasLabel() {
        open(2, frame(RED), frame(GREEN), frame(BLUE))
        // Deleting the checked middle frame keeps position 1, which now holds blue, and leaves two
        // rows. A second delete leaves only red, and a further click on the frame tool keeps that
        // single frame at 0.1 s.
        clickItem(recycler_gif, 1)
        click(qib_editor_gif)
        dialogAction("删除")
        assertEquals(1, a.gifAdapter.baseCheckPosition)
        assertEquals("2张/0.2s", label())
        waitFor { v<RecyclerView>(recycler_gif).childCount == 2 && magic.originBitmap.getPixel(1, 1) == BLUE }
        click(qib_editor_gif)
        dialogAction("删除")
        click(qib_editor_gif)
        assertEquals("1张/0.1s", label())
        waitFor { magic.originBitmap.getPixel(1, 1) == RED }
    }

    @Test
    fun exportWritesTheFramesOnCanvasColourUnderFrame() {
        open(2, frame(TRANSPARENT), frame(GREEN), frame(GREEN))
        // Progress 150 must give each of the three exported frames a delay of 20. GIF counts this
        // value in hundredths of a second, so each frame lasts 0.2 s.
        seek.progress = 150
        click(qib_canvas)
        click(rb_canvas2)
        clickItem(recycler_canvas_bg, 1)
        click(rb_canvas3)
        clickItem(recycler_canvas_frame, 1)
        click(qib_canvas_sure)
        // After export, the first frame, made from the transparent input, must show white at (0,
        // 0) and the chosen red at (20, 10), both coming from the canvas settings.
        a.exportBtn.performClick()
        waitFor { a.isFinishing }
        val gif = File(App.getContext().imgPath).listFiles()!!.single()
        assertEquals(listOf(20, 20, 20), gceDelays(gif.readBytes()))
        val first = BitmapFactory.decodeFile(gif.path)
        assertTrue(near(first.getPixel(0, 0), WHITE) && near(first.getPixel(20, 10), 0xFFE53935.toInt()))
    }

    /**
     * Finds graphic control extension headers (0x21, 0xF9, then block size 4) and reads the
     * little-endian delay at offsets 4 and 5. For example, bytes 20 and 0 give 20. The scan stops
     * at size minus 5 so that offset 5 stays in range.
     */
    private fun gceDelays(b: ByteArray) = (0 until b.size - 5).filter { b[it] == 0x21.toByte() && b[it + 1] == 0xF9.toByte() && b[it + 2] == 4.toByte() }
        .map { (b[it + 4].toInt() and 255) + (b[it + 5].toInt() and 255) * 256 }

    @Test
    fun videoToGifOpensEditorWithItsFrames() {
        val colors = listOf(RED, GREEN, BLUE)
        // The shadow retriever serves red, green and blue at 0, 100 000 and 200 000 microseconds,
        // the time unit of MediaMetadataRetriever frames, for a video with a duration of 300.
        colors.forEachIndexed { i, c -> ShadowMediaMetadataRetriever.addFrame("/v.mp4", i * 100_000L, bitmap(c)) }
        ShadowMediaMetadataRetriever.addMetadata("/v.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "300")
        ToGifActivity.show(app, "/v.mp4", "视频转GIF")
        act = Robolectric.buildActivity(ToGifActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("视频转GIF", title())
        waitFor { act.isFinishing }
        act = Robolectric.buildActivity(GifEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("gif制作", title())
        // Each editor frame i must match the i-th colour, so the frame order follows the video.
        assertEquals(colors, (0..2).map { c -> colors.first { near(pixel(c), it) } })

        val dialogs = ShadowDialog.getShownDialogs().size
        // A path with no shadowed data must add two shown dialogs and leave ToGifActivity open.
        ToGifActivity.show(app, "/none.mp4", "视频转GIF")
        act = Robolectric.buildActivity(ToGifActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { ShadowDialog.getShownDialogs().size == dialogs + 2 }
        assertFalse(act.isFinishing)
    }
}
