/*
 * Tests PictureEditActivity tool by tool under Robolectric, with a fixed screen size and legacy
 * graphics. open builds the activity on a generated black PNG and stores it in a, which every view
 * helper reads, so open must run first in each test. Each applied tool adds a bitmap to
 * mPictureRecord and moves mCurrentPosition to it. step checks this by opening the frame tool
 * while another tool's work is pending, which brings up an apply-or-cancel prompt. The picker is
 * never shown: pick answers the activity's picker request directly with a result intent.
 */
package com.zalvora.fighter

import android.app.AppOpsManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvora.fighter.activity.PickerMediaActivity
import com.zalvora.fighter.activity.PictureEditActivity
import com.zalvora.fighter.entity.MediaModel
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.view.GraffitiView
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.MagicImageView
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.TextSticker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w480dp-h900dp")
class PictureEditTest {
    /**
     * Activity under test, set by open; all the helpers below read it.
     */
    private lateinit var a: PictureEditActivity

    /**
     * Writes a w by h PNG into the cache dir and returns its path. A new BufferedImage is all
     * zero, so the picture is black. The default width of 40 is checked against the first record.
     */
    private fun picture(name: String, w: Int = 40, h: Int = 30) =
        File(RuntimeEnvironment.getApplication().cacheDir, name).also {
            ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it)
        }.path

    /**
     * Moves the main looper clock forward by ms and runs every task due by then; with 0 it runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))


    /**
     * Opens the editor on path with the given TYPE (-1 for no tool). It waits until the editor
     * either finishes, or has loaded its first record and filled the typeface list with more than
     * one item.
     */
    private fun open(path: String = picture("p.png"), type: Int = -1): PictureEditActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PictureEditActivity::class.java)
            .putExtra("PICTURE", path).putExtra("TYPE", type)
        a = Robolectric.buildActivity(PictureEditActivity::class.java, intent).setup().get()
        waitFor { a.isFinishing || a.mPictureRecord.isNotEmpty() && list(R.id.recycler_txt_typeface).adapter!!.itemCount > 1 }
        return a
    }

    private fun <T : View> v(id: Int): T = a.findViewById(id)!!
    private fun list(id: Int): RecyclerView = v(id)
    /**
     * Returns the item view at pos of a list, or a child of that item. It idles 50 ms first so the
     * list can lay out; before layout the holder lookup by adapter position returns null.
     */
    private fun item(list: Int, pos: Int, child: Int = 0): View {
        idle(50)
        val holder = list(list).findViewHolderForAdapterPosition(pos)!!.itemView
        return if (child == 0) holder else holder.findViewById<View>(child)!!
    }

    /**
     * Clicks the button of tool i in the tool list. The tests use 0 filter, 1 graffiti, 2 sticker,
     * 3 special effects, 4 adjust, 5 frame and 6 text.
     */
    private fun tool(i: Int) {
        item(R.id.recycler_picture_edit, i, R.id.qib_item).performClick()
        idle(50)
    }

    /** The view of the latest dialog that [match]es. */
    private fun inDialog(root: View = ShadowDialog.getLatestDialog().window!!.decorView, match: (View) -> Boolean): View? =
        if (match(root)) root else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { inDialog(g.getChildAt(it), match) } }

    private fun text(text: String) = inDialog { it is TextView && it.text.toString() == text }

    /**
     * Clicks the dialog view with exactly this text, then advances the clock 1.1 s so work the
     * click posts with a delay up to that long has run.
     */
    private fun press(text: String) {
        text(text)!!.performClick()
        idle(1100)
    }

    /**
     * Sends one touch gesture from x, y pairs: the first pair is DOWN, the last is UP and any
     * between are MOVE. (10, 10, 60, 60) gives DOWN at (10, 10) then UP at (60, 60); a single pair
     * gives only DOWN.
     */
    private fun touch(view: View, vararg xy: Float) {
        for (i in xy.indices step 2) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xy.size - 2) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0))
        }
        idle()
    }

    /**
     * Takes the picker request the activity started last and answers it with RESULT_OK and one
     * picture at path.
     */
    private fun pick(path: String) {
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(PickerMediaActivity::class.java.name, started.intent.component!!.className)
        val data = Intent().putExtra(PickerMediaParameter.PICKER_MEDIA, arrayListOf(MediaModel(path, 1)))
        shadowOf(a).receiveResult(started.intent, PickerMediaParameter.RESULT_OK, data)
    }

    /**
     * Sets the all-files storage op for the app to mode; the save button reads it when clicked.
     */
    private fun access(mode: Int) = shadowOf(a.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, a.applicationInfo.uid, a.packageName, mode)

    /** Does [work] in [tool], then opens the frame tool, which offers the work; records one step only when applied. */
    private fun step(tool: Int, apply: Boolean, prompt: String, work: () -> Unit) {
        // Each call opens a fresh activity, so one loop in a test can check apply and then cancel
        // from the same start.
        open()
        tool(tool)
        work()
        // Opening the frame tool while work is pending brings up that tool's prompt.
        tool(5)
        assertNotNull(text(prompt))
        press(if (apply) "应用" else "取消")
        // Applying adds one record after the original and moves to position 1; cancelling leaves
        // only the original at position 0.
        assertEquals(if (apply) 2 else 1, a.mPictureRecord.size)
        assertEquals(if (apply) 1 else 0, a.mCurrentPosition)
    }

    @Test
    fun opensOnThePictureAndTheGivenToolAndClosesWithoutOne() {
        // Type 3 opens straight onto the special-effects panel.
        open(type = 3)
        assertEquals(1, a.mPictureRecord.size)
        assertEquals(40, a.mPictureRecord[0].width)
        assertEquals(View.VISIBLE, v<View>(R.id.cl_special_effects).visibility)
        assertFalse(a.isFinishing)
        // A path with no file behind it makes the editor finish at once.
        assertTrue(open(File(a.cacheDir, "missing.png").path).isFinishing)
    }

    @Test
    fun filterStep() {
        // The loop applies first and cancels second, so the check after it sees the state a cancel
        // leaves.
        for (apply in listOf(true, false)) step(0, apply, "是否应用当前滤镜？") {
            item(R.id.recycler_picture_filter, 1).performClick()
            // Filter 1 moves the preview's filter away from NONE.
            assertNotEquals(MagicFilterType.NONE, v<MagicImageView>(R.id.magic_image).filterType)
        }
        // Cancelling resets the preview's filter to NONE.
        assertEquals(MagicFilterType.NONE, v<MagicImageView>(R.id.magic_image).filterType)
    }

    @Test
    fun graffitiStepWithPenAndEraser() {
        for (apply in listOf(true, false)) step(1, apply, "是否应用当前涂鸦？") {
            val g = v<GraffitiView>(R.id.graffiti_view)
            // A stroke from (10, 10) to (60, 60) marks the view as painted.
            touch(g, 10f, 10f, 60f, 60f)
            assertTrue(g.isPaint)
            v<View>(R.id.qib_graffiti_eraser).performClick()
            // Choosing the eraser sets the size bar to 25.
            assertEquals(25, v<SeekBar>(R.id.sb_graffiti_size).progress)
            touch(g, 10f, 10f, 60f, 60f)
        }
        // After a cancel the graffiti layer is hidden and holds no paint.
        assertEquals(View.GONE, v<View>(R.id.graffiti_view).visibility)
        assertFalse(v<GraffitiView>(R.id.graffiti_view).isPaint)
    }

    @Test
    fun stickerStepWithAnImportedPicture() {
        for (apply in listOf(true, false)) step(2, apply, "是否应用当前贴纸？") {
            // Selects sticker 0, then imports a picture; the current sticker changes once the
            // picked picture has loaded.
            item(R.id.recycler_sticker, 0).performClick()
            v<View>(R.id.qib_sticker_import).performClick()
            val sticker = v<StickerView>(R.id.sticker_view)
            val before = sticker.currentSticker
            pick(picture("s.png"))
            waitFor { sticker.currentSticker !== before }
        }
        // Cancelling removes every sticker.
        assertTrue(v<StickerView>(R.id.sticker_view).isNoneSticker)
    }

    @Test
    fun specialEffectStep() {
        for (apply in listOf(true, false)) step(3, apply, "是否应用当前特效？") {
            item(R.id.recycler_special_effects, 0).performClick()
            // Effect 0 shows the effects view; the cancel at the end hides it again.
            assertEquals(View.VISIBLE, v<View>(R.id.special_effects_view).visibility)
        }
        assertEquals(View.GONE, v<View>(R.id.special_effects_view).visibility)
    }

    @Test
    fun adjustStep() {
        for (apply in listOf(true, false)) step(4, apply, "是否应用当前调整？") {
            val bar = v<View>(R.id.two_line_seek_bar)
            // DOWN and UP at 90% of the bar's width, 5 px down, move the value so its label no
            // longer reads "0".
            touch(bar, bar.width * 0.9f, 5f, bar.width * 0.9f, 5f)
            assertNotEquals("0", v<TextView>(R.id.tv_adjust).text.toString())
        }
        // Cancelling clears the adjust choice, so no radio button is checked.
        assertEquals(-1, v<android.widget.RadioGroup>(R.id.rg_adjust).checkedRadioButtonId)
    }

    @Test
    fun frameStepWithACustomPicture() {
        open()
        tool(5)
        // Choosing frame 2 and then closing adds no record.
        item(R.id.recycler_frame, 2).performClick()
        v<View>(R.id.qib_frame_close).performClick()
        assertEquals(1, a.mPictureRecord.size)
        tool(5)
        // Frame 0 asks the picker for a custom frame picture; the frame view's drawable changes
        // once that picture has loaded.
        item(R.id.recycler_frame, 0).performClick()
        val frame = v<ImageView>(R.id.iv_frame)
        val before = frame.drawable
        pick(picture("f.png"))
        waitFor { frame.drawable.let { it != null && it !== before } }
        v<View>(R.id.qib_frame_sure).performClick()
        assertEquals(2, a.mPictureRecord.size)
        assertEquals(View.GONE, v<View>(R.id.cl_frame).visibility)
        // The framed result is wider than the 40 px source.
        assertTrue(a.mPictureRecord[1].width > 40)
    }

    @Test
    fun textStepWithColourTypefaceAndAlpha() {
        for (apply in listOf(true, false)) step(6, apply, "是否应用当前文字？") {
            // Tapping the text opens an input dialog, and the entered text shows once it is
            // confirmed.
            v<View>(R.id.tv_content).performClick()
            (inDialog { it is EditText } as EditText).setText("你好")
            press("确定")
            assertEquals("你好", v<TextView>(R.id.tv_content).text.toString())
            item(R.id.recycler_txt_color, 2).performClick()
            item(R.id.recycler_txt_typeface, 1).performClick()
            v<SeekBar>(R.id.sb_txt_alpha).progress = 55
            v<View>(R.id.qib_txt_sure).performClick()
            val s = v<StickerView>(R.id.sticker_view).currentSticker as TextSticker
            // Colour 2 gives black, a seek-bar value of 55 gives sticker alpha 200, and typeface 1
            // is not the default.
            assertEquals(Color.BLACK, s.textColor)
            assertEquals(200, s.alpha)
            assertNotEquals(Typeface.DEFAULT, s.typeface)
        }
    }

    @Test
    fun undoRedoWalkTheStepsAndANewStepDropsTheOnesAhead() {
        open()
        // Two applied frames leave three records, at position 2.
        repeat(2) { tool(5); v<View>(R.id.qib_frame_sure).performClick() }
        val records = a.mPictureRecord.toList()
        // back is the qib_redo view and lowers mCurrentPosition; forward is the qib_undo view and
        // raises it.
        val back = v<View>(R.id.qib_redo)
        val forward = v<View>(R.id.qib_undo)
        // Checks the position, and that the preview shows that very record bitmap, not a copy.
        fun at(pos: Int) {
            assertEquals(pos, a.mCurrentPosition)
            assertSame(records[pos], v<MagicImageView>(R.id.magic_image).originBitmap)
        }
        // Forward is disabled at the last record; back becomes disabled at record 0.
        assertFalse(forward.isEnabled)
        back.performClick(); at(1)
        back.performClick(); at(0)
        assertFalse(back.isEnabled)
        forward.performClick(); at(1)
        assertTrue(back.isEnabled && forward.isEnabled)
        back.performClick(); at(0)
        // A new step taken at position 0 drops records 1 and 2 and appends its own result. That
        // leaves two records with the first unchanged, position 1, and nothing ahead to go forward
        // to.
        tool(5); v<View>(R.id.qib_frame_sure).performClick()
        assertEquals(2, a.mPictureRecord.size)
        assertSame(records[0], a.mPictureRecord[0])
        assertEquals(1, a.mCurrentPosition)
        assertFalse(forward.isEnabled)
    }

    @Test
    fun compareShowsTheOriginalWhileHeld() {
        open()
        val original = v<ImageView>(R.id.iv_image)
        val compare = v<View>(R.id.qib_contrast)
        // Holding the compare button shows the original record in iv_image; releasing it hides the
        // image again.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals(View.VISIBLE, original.visibility)
        assertSame(a.mPictureRecord[0], (original.drawable as BitmapDrawable).bitmap)
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(View.GONE, original.visibility)
    }

    @Test
    fun saveAfterThePermissionOffersTheOpenToolsWorkThenWritesAPngAndLeaves() {
        // Registers an external storage dir with the Environment shadow before the activity opens.
        ShadowEnvironment.addExternalDir("sdcard")
        open()
        val works = File(App.getContext().imgPath)
        // Empties the works folder so the file count afterwards reflects only this save.
        works.listFiles()!!.forEach { it.delete() }
        tool(1)
        touch(v(R.id.graffiti_view), 10f, 10f, 60f, 60f)
        // With the op ignored, save sends the user to the all-files access settings instead of
        // saving.
        access(AppOpsManager.MODE_IGNORED)
        v<View>(R.id.top_bar_right_image).performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(a).nextStartedActivity.action)
        access(AppOpsManager.MODE_ALLOWED)
        // With access allowed, save first offers the pending graffiti work. Applying it records a
        // second bitmap, writes one PNG, shows the save toast and finishes.
        v<View>(R.id.top_bar_right_image).performClick()
        press("应用")
        waitFor { a.isFinishing }
        assertEquals(2, a.mPictureRecord.size)
        assertEquals(listOf("png"), works.listFiles()!!.map { it.extension })
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveAfterAClosedFrameOrAnUntouchedAdjustWritesOnePng() {
        ShadowEnvironment.addExternalDir("sdcard")
        // A closed frame tool and an untouched adjust tool leave nothing to apply, so save writes
        // exactly one PNG without a prompt.
        for (tool in listOf(5, 4)) {
            open()
            val works = File(App.getContext().imgPath)
            works.listFiles()!!.forEach { it.delete() }
            tool(tool)
            if (tool == 5) v<View>(R.id.qib_frame_close).performClick()
            access(AppOpsManager.MODE_ALLOWED)
            v<View>(R.id.top_bar_right_image).performClick()
            waitFor { a.isFinishing }
            Thread.sleep(200) // a second writer, if any, has finished by now
            assertEquals(1, works.listFiles()!!.size)
        }
    }
}
