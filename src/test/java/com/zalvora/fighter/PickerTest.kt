/*
 * Drives the media picker, and the screens that launch it, under Robolectric, using real files
 * written to the emulated external storage. Each new file gets a later modification time, so the
 * tests can predict the grid order: the newest entry is at position 0. A typical flow builds an
 * activity, clicks a view and idles the main looper so posted work runs. It then opens the picker
 * from the intent the click started and feeds the picker's result back with receiveResult to see
 * which editor is launched next. Storage access is granted before each test and withdrawn only
 * where a test needs it.
 */
package com.zalvora.fighter

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.view.ImagePreviewActivity
import com.zalvora.fighter.activity.*
import com.zalvora.fighter.ad.HomeAdapter
import com.zalvora.fighter.entity.*
import com.zalvora.fighter.entity.PickerMediaParameter.*
import com.zalvora.fighter.fragment.HomeFragment
import com.zalvora.fighter.fragment.HomeFrament
import com.zalvora.fighter.fragment.ImageFrament
import com.zalvora.fighter.view.PickerMediaContract
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    private val storage get() = Environment.getExternalStorageDirectory()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Modification time in milliseconds for the next file that files creates. Each file raises it
     * by 1000, so the second file is one second newer than the first. It lives on the test
     * instance, so it starts over for each test.
     */
    private var age = 1_600_000_000_000L

    /**
     * Grants or refuses the all-files storage op for this app through the AppOpsManager shadow;
     * MODE_ERRORED is used for refusal.
     */
    private fun access(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(92 /* MANAGE_EXTERNAL_STORAGE */, app.applicationInfo.uid, app.packageName, if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    @Before
    fun setUp() = access(true)

    /**
     * Runs every task already queued on the main looper without moving the clock; called after
     * each click so the click's effects are visible.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** Each newer than the last. */
    private fun files(dir: File, vararg names: String) = names.map { n ->
        File(dir.apply { mkdirs() }, n).apply { writeBytes(byteArrayOf(1)); setLastModified(age.also { age += 1000 }) }.path
    }

    /**
     * Joins the text of every TextView under v, depth first, with ", " between them. Views that
     * are not TextViews add "null", so callers only test the result with contains.
     */
    private fun texts(v: View): String =
        if (v is ViewGroup) (0 until v.childCount).joinToString { texts(v.getChildAt(it)) } else "${(v as? TextView)?.text}"

    /**
     * Text of the most recent dialog, where the picker and its callers show their tips.
     */
    private fun tip() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Clicks the items at the given adapter positions in order, idling after each, so the picker
     * records them as picked in that order. Each holder must already be laid out or the !! fails.
     */
    private fun tap(list: RecyclerView, vararg at: Int) = at.forEach {
        list.findViewHolderForAdapterPosition(it)!!.itemView.performClick(); idle()
    }

    /**
     * Starts the picker from a request intent and waits until its grid is visible and has at least
     * one child, since the media load after setup.
     */
    private fun open(request: Intent): PickerMediaActivity {
        val picker = Robolectric.buildActivity(PickerMediaActivity::class.java, request).setup().get()
        waitFor { grid(picker).visibility == View.VISIBLE && grid(picker).childCount > 0 }
        return picker
    }

    private fun grid(picker: Activity) = picker.findViewById<RecyclerView>(R.id.recycler_picker_media)!!

    private fun ok(picker: Activity) {
        picker.findViewById<View>(R.id.top_bar_right_text)!!.performClick(); idle()
    }

    /**
     * Checks that intent i targets activity class c by comparing the component's class name.
     */
    private fun opens(c: Class<*>, i: Intent) = assertEquals(c.name, i.component!!.className)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Returns the view of the first fragment of type T held by the main activity; requireView
     * fails if that fragment has no view yet.
     */
    private inline fun <reified T : Fragment> page(main: MainActivity) = main.supportFragmentManager.fragments.first { it is T }.requireView()

    @Test
    fun contractKeepsRequestCodeAndTakesOnlyResultOk() {
        val contract = PickerMediaContract()
        val m = MediaModel("/a.png", 1)
        val intent = contract.createIntent(app, PickerMediaParameter().min(2).requestCode(3).pickerData(listOf(m)))
        opens(PickerMediaActivity::class.java, intent)
        assertEquals(2, intent.getParcelableExtra<PickerMediaParameter>(PICKER_MEDIA)!!.min)
        assertEquals("/a.png", intent.getParcelableArrayListExtra<MediaModel>(PICKER_MEDIA_DATA)!![0].path)
        val data = Intent().putExtra(PICKER_MEDIA, arrayListOf(m))
        contract.parseResult(RESULT_OK, data).let {
            assertTrue(it.isPicker); assertEquals(3, it.requestCode); assertEquals("/a.png", it.resultData[0].path)
        }
        contract.parseResult(Activity.RESULT_OK, data).let { assertFalse(it.isPicker); assertEquals(3, it.requestCode) }
    }

    @Test
    fun pickerAsksForAccessShowsEmptyAndKeepsMinMax() {
        // With storage access refused, the picker shows its no-access message instead of a grid.
        access(false)
        val request = PickerMediaContract().createIntent(app, PickerMediaParameter().min(2).max(2))
        // Builds a new picker activity on each call, so the second call sees the access granted
        // just before it.
        fun screen() = Robolectric.buildActivity(PickerMediaActivity::class.java, request).setup().get().window.decorView
        assertTrue(texts(screen()).contains("未授予访问存储权限，无法访问本地图片！"))
        access(true)
        // With access granted but no media on storage yet, the picker shows its empty-state text.
        screen().let { waitFor { texts(it).contains("暂无图片") } }

        // Three pictures are written to DCIM in the order a, b, c, so the grid shows c, b, a at
        // positions 0, 1, 2.
        val (a, _, c) = files(File(storage, "DCIM"), "a.png", "b.jpg", "c.png")
        // The video and the text file are newer than every picture but stay out of this grid,
        // which keeps 3 items.
        files(File(storage, "Movies"), "v.mp4", "note.txt")
        val picker = open(request)
        assertEquals(3, grid(picker).adapter!!.itemCount)
        // Picking only a (position 2) and confirming breaks min 2: a tip appears and the picker
        // stays open.
        tap(grid(picker), 2); ok(picker)
        assertTrue(tip().contains("最少2张图片")); assertFalse(picker.isFinishing)
        // c at position 0 is added; b at position 1 would be a third item, so it is refused with
        // the max tip.
        tap(grid(picker), 0, 1)
        assertTrue(tip().contains("最多2张图片"))
        ok(picker)
        assertEquals(RESULT_OK, shadowOf(picker).resultCode)
        val picked = shadowOf(picker).resultIntent.getSerializableExtra(PICKER_MEDIA) as List<*>
        // The result keeps the picking order, a then c, not the grid order.
        assertEquals(listOf(a, c), picked.map { (it as MediaModel).path })
    }

    @Test
    fun homeButtonsPickAndOpenTheirEditors() {
        val (a, b) = files(File(storage, "DCIM"), "a.png", "b.png")
        val video = files(File(storage, "Movies"), "v.mp4")[0]
        val main = main()
        val home = page<HomeFrament>(main)
        // Clicks a home button, opens the picker it requested and picks position 0. For
        // two-picture tools it first checks the min tip and then adds position 1. It then returns
        // the picker's result to main and hands back the editor intent main starts next.
        fun run(id: Int, twoPictures: Boolean = false): Intent {
            home.findViewById<View>(id)!!.performClick(); idle()
            val request = shadowOf(main).nextStartedActivityForResult.intent
            val picker = open(request)
            tap(grid(picker), 0)
            if (twoPictures) {
                ok(picker)
                assertTrue(tip().contains("最少2张图片")); assertFalse(picker.isFinishing)
                tap(grid(picker), 1)
            }
            ok(picker)
            shadowOf(main).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent); idle()
            return shadowOf(main).nextStartedActivity
        }
        // The head button's picker lists pictures newest first, so position 0 is b, which the
        // avatar editor receives as PICTURE.
        run(R.id.head).let { opens(AvatarMakeActivity::class.java, it); assertEquals(b, it.getStringExtra("PICTURE")) }
        // Meme (type 1) takes one picture. Gif and pic (types 2 and 3) need two, so they pick b
        // then a, and the editor gets its frames in that order.
        for ((id, type) in listOf(R.id.meme to 1, R.id.gif to 2, R.id.pic to 3)) run(id, type > 1).let {
            opens(GifEditorActivity::class.java, it)
            assertEquals(type, it.getIntExtra(GifEditorActivity.paramsType, 0))
            val frames = it.getParcelableArrayListExtra<GifPicModel>(GifEditorActivity.paramsImageList)!!
            assertEquals(if (type > 1) listOf(b, a) else listOf(b), frames.map { f -> f.path })
        }
        // The video button's picker yields the video at position 0. The test only checks that some
        // extra of the ToGifActivity intent holds its path.
        run(R.id.vid).let { i ->
            opens(ToGifActivity::class.java, i)
            assertTrue(i.extras!!.keySet().any { i.extras!!.get(it) == video })
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun memeAndWallpaperPagesPreviewTheTappedPicture() {
        val main = main()
        // Tapping position 2 of the home list opens the preview at index 2 over the whole meme
        // list.
        tap(page<HomeFrament>(main).findViewById(R.id.list1)!!, 2)
        opens(ImagePreviewActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals(2, ImagePreview.getInstance().index)
        assertEquals(ImageModel.getMemes(), ImagePreview.getInstance().imageList)

        val wallpaper = page<ImageFrament>(main)
        val img = wallpaper.findViewById<ImageView>(R.id.img)!!
        tap(wallpaper.findViewById(R.id.list1)!!, 1)
        // Waits until the wallpaper page's large image holds a decoded bitmap with the expected
        // colour at (5, 5), so position 1's picture has loaded before the image is clicked.
        waitFor { (img.drawable as? BitmapDrawable)?.bitmap?.getPixel(5, 5) == 0xFF00897B.toInt() }
        img.performClick(); idle()
        opens(ImagePreviewActivity::class.java, shadowOf(main).nextStartedActivity)
        // Clicking the large image previews only the selected wallpaper, position 1 of the
        // wallpaper list.
        assertEquals(listOf(ImageModel.getWallpapers()[1]), ImagePreview.getInstance().imageList)
    }

    @Test
    fun editToolsOpenTheEditorAndWorksGridRefreshes() {
        // Works are read from the app's picture folder, so files written there appear on the edit
        // page.
        val works = File(App.getContext().imgPath)
        val (w1, w2) = files(works, "w1.png", "w2.png")
        val main = main()
        val edit = page<HomeFragment>(main)
        val grid = edit.findViewById<RecyclerView>(R.id.recycler_home)!!
        val adapter = grid.adapter as HomeAdapter
        waitFor { adapter.data.size == 2 }
        // The works grid lists newest first: w2 before w1.
        assertEquals(listOf(w2, w1), adapter.data.map { it.path })
        val w3 = files(works, "w3.png")[0]
        // w3 is written after the page has loaded, so it appears only once a RefreshWorkEvent is
        // posted and the delayed reload runs.
        EventBus.getDefault().post(RefreshWorkEvent())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the page reloads 1 s later
        waitFor { adapter.data.size == 3 }
        // Position 0 is now the newest work, w3, which opens in PreviewPictureActivity.
        tap(grid, 0)
        shadowOf(main).nextStartedActivity.let {
            opens(PreviewPictureActivity::class.java, it); assertEquals(w3, it.getStringExtra("PICTURE"))
        }
        // Each edit tool asks the picker for a picture, then opens PictureEditActivity with the
        // picked path and a TYPE. TYPE is -1 for plain edit and otherwise the tool's number,
        // matching the tool order that PictureEditTest uses.
        for ((id, type) in listOf(R.id.qib_edit to -1, R.id.qib_filter to 0, R.id.qib_special_effects to 3, R.id.qib_sticker to 2, R.id.qib_frame to 5)) {
            edit.findViewById<View>(id)!!.performClick(); idle()
            val request = shadowOf(main).nextStartedActivityForResult.intent
            opens(PickerMediaActivity::class.java, request)
            // The picker is never built here; a result holding w1 is fed straight back to main.
            shadowOf(main).receiveResult(request, RESULT_OK, Intent().putExtra(PICKER_MEDIA, arrayListOf(MediaModel(w1, 1))))
            shadowOf(main).nextStartedActivity.let {
                opens(PictureEditActivity::class.java, it)
                // 99 is only a default that no tool sends, so a missing TYPE fails the check.
                assertEquals(w1, it.getStringExtra("PICTURE")); assertEquals(type, it.getIntExtra("TYPE", 99))
            }
        }
    }
}
