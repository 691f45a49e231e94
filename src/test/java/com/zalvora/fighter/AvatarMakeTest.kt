/*
 * Robolectric tests that drive the avatar editor through its real UI: the zoom and rounding
 * sliders, texture and colour backgrounds, corner badges, picking a picture and saving. Each test
 * first calls open, which starts the activity through AvatarMakeActivity.show and, when a path is
 * given, waits until the centre pixel of the shown image is blue. The helpers v, tap and idle then
 * find views, click list rows and advance the main looper, so posted work runs before each
 * assertion.
 */
package com.zalvora.fighter

import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zalvora.fighter.activity.AvatarMakeActivity
import com.zalvora.fighter.adapter.BaseCheckPositionAdapter2
import com.zalvora.fighter.entity.*
import com.zalvora.fighter.util.ThisUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class AvatarMakeTest {
    private lateinit var a: AvatarMakeActivity
    /**
     * Advances the clock by 50 ms rather than only running pending tasks, so work posted with a
     * short delay also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    /**
     * The !! makes a wrong id fail the test at the lookup instead of at a later call.
     */
    private fun <T : View> v(id: Int): T = a.findViewById<T>(id)!!
    /**
     * Writes a 100 by 100 PNG filled with one colour to a temp file and returns its path, so a
     * test can tell which picture is shown by sampling its centre.
     */
    private fun picture(color: Int) = File.createTempFile("pic", ".png").apply {
        outputStream().use { Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /**
     * Gives null while the image has no bitmap drawable, so the comparison in waitShown is false
     * instead of throwing on the cast.
     */
    private fun shown() = (v<ImageView>(R.id.iv_image).drawable as? BitmapDrawable)?.bitmap?.getPixel(50, 50)
    private fun waitShown(color: Int) {
        waitFor(50) { shown() == color }
    }

    private fun open(path: String = picture(Color.BLUE)) {
        val app = RuntimeEnvironment.getApplication()
        AvatarMakeActivity.show(app, path)
        // The intent that show started is taken from the shadow application and used to build the
        // activity, so the extras set by show reach onCreate.
        a = Robolectric.buildActivity(AvatarMakeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // An empty path opens the editor without a picture, so there is nothing blue to wait for.
        if (path != "") waitShown(Color.BLUE)
    }

    private fun tap(list: Int, pos: Int) {
        v<RecyclerView>(list).findViewHolderForAdapterPosition(pos)!!.itemView.performClick(); idle()
    }

    /**
     * Draws the image view into a new bitmap of its size and samples pixel (2, 2), near the
     * top-left corner. Opaque blue there means no rounding, and alpha 0 means the corner was
     * clipped.
     */
    private fun corner(): Int {
        val iv = v<View>(R.id.iv_image)
        return Bitmap.createBitmap(iv.width, iv.height, Bitmap.Config.ARGB_8888).also { iv.draw(Canvas(it)) }.getPixel(2, 2)
    }

    @Test
    fun zoomInsetsAndRoundRoundsCorners() {
        open()
        val lp = v<View>(R.id.iv_image).layoutParams as FrameLayout.LayoutParams
        assertEquals(SizeUtils.dp2px(30f), lp.leftMargin)
        v<SeekBar>(R.id.seekBarZoom).progress = 50; idle()
        // distinct reduces the three margins to one value, so this passes only when left, top and
        // bottom are all 50 dp.
        assertEquals(listOf(SizeUtils.dp2px(50f)), listOf(lp.leftMargin, lp.topMargin, lp.bottomMargin).distinct())
        assertEquals("40%", v<TextView>(R.id.tv_zoom_rate).text)
        v<SeekBar>(R.id.seekBarRound).progress = 0; idle()
        // At round 0 the corner pixel is still the picture's blue. At 60 it turns fully
        // transparent and the label reads 48%.
        assertEquals(Color.BLUE, corner())
        v<SeekBar>(R.id.seekBarRound).progress = 60; idle()
        assertEquals(0, Color.alpha(corner()))
        assertEquals("48%", v<TextView>(R.id.tv_round_rate).text)
    }

    @Test
    fun textureBlursAndFadesThenColourReplacesIt() {
        open()
        v<View>(R.id.iv_background).performClick(); idle()
        tap(R.id.recycler_view_1, 0)
        val bg = (v<ImageView>(R.id.iv_image_bg).drawable as BitmapDrawable).bitmap
        val texture = BitmapFactory.decodeResource(a.resources, ThisUtils.getTextureList()[0])
        // The background's pixel (0, 0) must be more opaque than the raw texture's, so what is
        // shown differs from the resource itself.
        assertTrue(Color.alpha(bg.getPixel(0, 0)) > Color.alpha(texture.getPixel(0, 0)))
        val cover = v<ImageView>(R.id.iv_image_cover)
        assertNotNull(cover.drawable)
        // tv_b_4 reveals the fuzzy group. Progress 51 sets the cover alpha to 255 - 51 = 204, and
        // the label to 51 / 255 = 20%.
        v<View>(R.id.tv_b_4).performClick()
        assertEquals(View.VISIBLE, v<View>(R.id.group_fuzzy).visibility)
        v<SeekBar>(R.id.seekBarFuzzy).progress = 51
        assertEquals(204, cover.imageAlpha)
        assertEquals("20%", v<TextView>(R.id.tv_fuzzy_rate).text)

        v<View>(R.id.tv_b_2).performClick(); idle()
        // Picking colour 1 replaces the background with that colour's bitmap and clears the cover.
        // After that the fuzzy slider leaves its label at 20% even at 255.
        tap(R.id.recycler_view_2, 1)
        val colour = BitmapFactory.decodeResource(a.resources, ThisUtils.getColorList()[1]).getPixel(5, 5)
        assertEquals(colour, (v<ImageView>(R.id.iv_image_bg).drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        assertNull(cover.drawable)
        v<SeekBar>(R.id.seekBarFuzzy).progress = 255
        assertEquals("20%", v<TextView>(R.id.tv_fuzzy_rate).text)
    }

    @Test
    fun cornerBadgeShowsOnChosenCornerOnlyAndCheckRule() {
        open()
        v<View>(R.id.iv_angle).performClick(); idle()
        val list = v<RecyclerView>(R.id.recycler_view_4)
        val adapter = list.adapter as BaseCheckPositionAdapter2<Int>
        // -1 means no badge is checked when the panel opens. After tapping row 2,
        // updateCheckPosition(2) returns false for the position that is already checked.
        assertEquals(-1, adapter.baseCheckPosition)
        tap(R.id.recycler_view_4, 2)
        assertEquals(2, adapter.baseCheckPosition)
        assertFalse(adapter.updateCheckPosition(2))
        // Only the checked row has a background, and the first badge image already has a drawable.
        val marked = (0..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView.background != null }
        assertEquals(listOf(false, false, true, false), marked)
        val angles = listOf(R.id.iv_angle_1, R.id.iv_angle_2, R.id.iv_angle_3, R.id.iv_angle_4).map { v<ImageView>(it) }
        assertNotNull(angles[0].drawable)
        fun visible() = angles.map { it.visibility == View.VISIBLE }
        // Each position button shows the badge only at its own corner. Clicking the same button
        // again hides all four.
        v<View>(R.id.iv_angle_pos_2).performClick()
        assertEquals(listOf(false, true, false, false), visible())
        v<View>(R.id.iv_angle_pos_3).performClick()
        assertEquals(listOf(false, false, true, false), visible())
        v<View>(R.id.iv_angle_pos_3).performClick()
        assertEquals(listOf(false, false, false, false), visible())
    }

    @Test
    fun sliderWithoutPictureAsksForOneThenPickAnother() {
        open("")
        val zoom = v<SeekBar>(R.id.seekBarZoom)
        // With no picture, the zoom slider is dragged from 20% to 80% of its width with synthetic
        // events. It must show the expected toast and end up disabled.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.8f, MotionEvent.ACTION_UP to 0.8f)) {
            zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, zoom.width * x, zoom.height / 2f, 0))
        }
        idle()
        assertEquals("请先选择图片", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(zoom.isEnabled)

        v<View>(R.id.iv_select_image).performClick()
        val request = shadowOf(a).nextStartedActivityForResult.intent
        val picked = arrayListOf(MediaModel(picture(Color.RED), 1))
        // The reply uses the extra key and result code that PickerMediaContract.parseResult reads,
        // and it carries a red picture that must then be shown.
        shadowOf(a).receiveResult(request, PickerMediaParameter.RESULT_OK, Intent().putExtra(PickerMediaParameter.PICKER_MEDIA, picked))
        waitShown(Color.RED)
    }

    @Test
    fun saveWritesJpgAndLeavesBackAsksFirst() {
        open()
        // Back shows a QMUI dialog and leaves the activity running. dismiss closes the dialog
        // without leaving.
        a.onBackPressed(); idle()
        val dialog = ShadowDialog.getLatestDialog() as QMUIDialog
        assertTrue(dialog.isShowing && !a.isFinishing)
        dialog.dismiss()

        val works = File(App.getContext().imgPath)
        // The works folder is emptied first so single() sees only the file this save writes. The
        // saved width must equal the fl_image frame's width, and saving finishes the activity.
        works.listFiles()?.forEach { it.delete() }
        v<View>(R.id.top_bar_right_text).performClick(); idle()
        val saved = works.listFiles()!!.single()
        assertTrue(saved.name.endsWith(".jpg"))
        assertEquals(v<View>(R.id.fl_image).width, saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
        assertTrue(a.isFinishing)
    }
}
