/*
 * Robolectric tests of the camera screen: the aspect-ratio popup, countdown, flash and lens
 * switch, filters, shutter, album pick, the no-permission state and back handling. start adds an
 * external dir, optionally grants camera and storage permissions, builds the activity and drains
 * the main looper. Every start reads the same shared preferences, so choices saved by one activity
 * show up in the next one within a test. editorOpened checks that the last started activity is
 * PictureEditActivity and that the camera finished, then returns the picture path the editor
 * received.
 */
package com.zalvora.fighter

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.XXPermissions
import com.zalvora.fighter.activity.CameraActivity
import com.zalvora.fighter.activity.PickerMediaActivity
import com.zalvora.fighter.activity.PictureEditActivity
import com.zalvora.fighter.adapter.CameraFilterAdapter
import com.zalvora.fighter.entity.MediaModel
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.entity.RefreshWorkEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The name must match the preferences file the activity writes, or every read here sees only
     * the defaults.
     */
    private val prefs get() = app.getSharedPreferences("sp_camear", 0)
    /**
     * Counted by onRefresh only while this test object is registered on the default EventBus.
     */
    private var refreshEvents = 0

    @Subscribe
    fun onRefresh(e: RefreshWorkEvent) {
        refreshEvents++
    }

    /**
     * Runs only tasks that are already due, so timed work such as the countdown needs idleFor
     * instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE)

    private fun start(granted: Boolean = true): CameraActivity {
        ShadowEnvironment.addExternalDir("sd")
        if (granted) grant()
        return Robolectric.buildActivity(CameraActivity::class.java).setup().get().also { idle() }
    }

    private fun CameraActivity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun CameraActivity.view(id: Int) = findViewById<View>(id)!!

    /**
     * Depth-first search for the first TextView whose whole text matches exactly, or null if there
     * is none.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun ratio(a: CameraActivity) = a.view(R.id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams

    private fun pickRatio(a: CameraActivity, text: String) {
        a.click(R.id.qib_size)
        var item = find(shadowOf(app).latestPopupWindow.contentView, text)!!
        // The matching text view may not be clickable itself, so the loop climbs through its
        // parents to the nearest one that has a click listener.
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        idle()
    }

    private fun editorOpened(a: CameraActivity): String {
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PictureEditActivity::class.java.name, next.component!!.className)
        assertTrue(a.isFinishing)
        return next.getStringExtra("PICTURE")!!
    }

    @Test
    fun ratioPopupSwitchesSizeAndNewStartRestoresIt() {
        var a = start()
        // 3:4 and then 1:1 are picked. The second start must come back at 1:1, the last pick, and
        // 9:16 also removes the container's bottom-to-bottom constraint.
        for (r in listOf("3:4", "1:1")) {
            pickRatio(a, r)
            assertEquals(r, ratio(a).dimensionRatio)
        }
        a = start()
        assertEquals("1:1", ratio(a).dimensionRatio)
        pickRatio(a, "9:16")
        assertEquals("9:16", ratio(a).dimensionRatio)
        assertEquals(ConstraintLayout.LayoutParams.UNSET, ratio(a).bottomToBottom)
    }

    @Test
    fun countdownTogglesThreeSecondsAndTimedShotFiresAfterCount() {
        val a = start()
        val label = a.findViewById<TextView>(R.id.count_down)!!
        // Each click toggles the countdown between 3 and off, which shows an empty label.
        a.click(R.id.qib_count_down)
        assertEquals("3", label.text.toString())
        a.click(R.id.qib_count_down)
        assertEquals("", label.text.toString())
        a.click(R.id.qib_count_down)
        // With the countdown on, the shot waits. After two one-second steps the label reads 1 and
        // the camera is still open, the third step takes the photo, and the label is back at 3.
        a.click(R.id.qib_take_photo)
        val second = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        second()
        second()
        assertEquals("1", label.text.toString())
        assertFalse(a.isFinishing)
        second()
        editorOpened(a)
        assertEquals("3", label.text.toString())
    }

    @Test
    fun flashAndSwitchToggleAndSwitchIsRemembered() {
        var a = start()
        val flash = a.view(R.id.qib_flash)
        a.click(R.id.qib_flash)
        assertTrue(flash.isSelected)
        a.click(R.id.qib_flash)
        assertFalse(flash.isSelected)
        // Flash is turned on, and switching the lens then turns it off and stores camera_is_back
        // as false. Each getBoolean default is the opposite of the expected value, so a missing
        // key fails the check.
        a.click(R.id.qib_flash)
        a.click(R.id.qib_switch)
        assertFalse(flash.isSelected)
        assertFalse(prefs.getBoolean("camera_is_back", true))
        // The new start begins on the front lens saved above, so one more switch must store true.
        a = start()
        a.click(R.id.qib_switch)
        assertTrue(prefs.getBoolean("camera_is_back", false))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun filterTapChecksItHidingOriginalMarkAndOriginalBringsItBackAndTheChoiceOutlivesARestart() {
        val a = start()
        a.click(R.id.qib_filter)
        assertEquals(View.VISIBLE, a.view(R.id.cl_filter).visibility)
        val mark = a.view(R.id.qiv2_filter_original_check)
        val list = a.findViewById<RecyclerView>(R.id.recycler_camera_filter)!!
        val adapter = list.adapter as CameraFilterAdapter
        // Original shows its mark and checks no row (-1). Tapping row 2 moves the check there,
        // hides the mark and saves 2 under camera_filter. Tapping original again saves -1.
        a.click(R.id.qiv2_filter_original)
        assertEquals(View.VISIBLE, mark.visibility)
        assertEquals(-1, adapter.baseCheckPosition)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(2, adapter.baseCheckPosition)
        assertEquals(View.GONE, mark.visibility)
        assertEquals(2, prefs.getInt("camera_filter", 0))
        a.click(R.id.qiv2_filter_original)
        assertEquals(View.VISIBLE, mark.visibility)
        assertEquals(-1, adapter.baseCheckPosition)
        assertEquals(-1, prefs.getInt("camera_filter", 0))
        // The second start must restore filter 2 with the original mark hidden, and the photo it
        // takes must carry the filter's colour shift.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val b = start()
        assertEquals(2, (b.findViewById<RecyclerView>(R.id.recycler_camera_filter)!!.adapter as CameraFilterAdapter).baseCheckPosition)
        assertEquals(View.GONE, b.view(R.id.qiv2_filter_original_check).visibility)
        b.click(R.id.qib_take_photo)
        val shot = BitmapFactory.decodeFile(editorOpened(b)).getPixel(5, 5)
        assertTrue(Color.red(shot) > Color.blue(shot) + 8) // filter 2 warms the grey preview
    }

    @Test
    fun shutterSavesJpgInWorksOpensEditorPostsRefreshAndLeaves() {
        // Registered before start so the refresh event posted on save is counted. It is
        // unregistered in finally so a failing test does not leave this subscriber on the bus for
        // later tests.
        EventBus.getDefault().register(this)
        try {
            val a = start()
            a.click(R.id.qib_take_photo)
            val shot = File(editorOpened(a))
            // Canonical paths are compared so that different spellings of the same works folder
            // still match.
            assertEquals(File(App.getContext().imgPath).canonicalPath, shot.parentFile!!.canonicalPath)
            assertTrue(shot.name.endsWith(".jpg") && shot.length() > 0)
            assertEquals(1, refreshEvents)
        } finally {
            EventBus.getDefault().unregister(this)
        }
    }

    @Test
    fun albumPickOpensEditorOnPicture() {
        val a = start()
        a.click(R.id.qib_album)
        // The album button starts the picker for a result. Replying with one MediaModel sends its
        // path straight to the editor.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(PickerMediaActivity::class.java.name, pick.intent.component!!.className)
        val data = Intent().putExtra(PickerMediaParameter.PICKER_MEDIA, arrayListOf(MediaModel("/p/a.jpg", 1)))
        shadowOf(a).receiveResult(pick.intent, PickerMediaParameter.RESULT_OK, data)
        idle()
        assertEquals("/p/a.jpg", editorOpened(a))
    }

    @Test
    fun withoutPermissionsEmptyViewAsksForThem() {
        // Without permissions the empty view shows and fl_camera has no child. Its button opens
        // settings under XXPermissions' request code, and returning after a grant hides the empty
        // view and adds exactly one camera view.
        val a = start(granted = false)
        val empty = a.view(R.id.empty_picker_media)
        assertEquals(View.VISIBLE, empty.visibility)
        assertTrue(find(empty, "未授予相机权限及储存权限，无法使用") != null)
        assertEquals(0, a.findViewById<ViewGroup>(R.id.fl_camera)!!.childCount)
        find(empty, "去授权")!!.performClick()
        val settings = shadowOf(a).nextStartedActivityForResult
        assertEquals(XXPermissions.REQUEST_CODE, settings.requestCode)
        grant()
        shadowOf(a).receiveResult(settings.intent, 0, null)
        idle()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(1, a.findViewById<ViewGroup>(R.id.fl_camera)!!.childCount)
    }

    @Test
    fun backFirstClosesOpenFilterPanel() {
        // The first back only hides the open filter panel, and a second back finishes the
        // activity.
        val a = start()
        a.click(R.id.qib_filter)
        a.onBackPressed()
        assertEquals(View.GONE, a.view(R.id.cl_filter).visibility)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
