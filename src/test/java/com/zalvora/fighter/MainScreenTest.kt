/*
 * Robolectric tests of the main screen's five tabs, the camera button on the third tab, and the
 * start-up path when AdConfig.vacation is set. grantStorage runs before each test. resetVacation
 * runs after each one because vacation is shared state that would otherwise carry into later
 * tests. select switches tabs through the tab segment, checks that the pager follows, and returns
 * the page from FragmentAdapter.
 */
package com.zalvora.fighter

import android.app.AppOpsManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.zalvora.fighter.activity.CameraActivity
import com.zalvora.fighter.activity.MainActivity
import com.zalvora.fighter.ad.AdConfig
import com.zalvora.fighter.adapter.FragmentAdapter
import com.zalvora.fighter.fragment.HomeFragment
import com.zalvora.fighter.fragment.HomeFrament
import com.zalvora.fighter.fragment.ImageFrament
import com.zalvora.fighter.fragment.SettingFragment
import com.zalvora.fighter.fragment.Tab3Frament
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /** A storage volume with all-files access (app op 92): the 编辑 page lists the works folder, no settings page opens. */
    @Before
    fun grantStorage() = RuntimeEnvironment.getApplication().let {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(it.getSystemService(AppOpsManager::class.java))
            .setMode(92, it.applicationInfo.uid, it.packageName, AppOpsManager.MODE_ALLOWED)
    }

    @After
    fun resetVacation() {
        AdConfig.vacation = 0
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun select(a: MainActivity, index: Int): Fragment {
        a.findViewById<QMUITabSegment>(R.id.tabs)!!.selectTab(index, true, false)
        idle()
        val pager = a.findViewById<QMUIViewPager>(R.id.pager)!!
        assertEquals(index, pager.currentItem)
        // eachTabShowsItsPage checks that this fragment is resumed and shown, so getItem must give
        // back the instance the pager displays.
        return (pager.adapter as FragmentAdapter).getItem(index)
    }

    @Test
    fun eachTabShowsItsPage() {
        val a = start()
        val tabs = a.findViewById<QMUITabSegment>(R.id.tabs)!!
        val labels = listOf("首页", "壁纸", "相机", "编辑", "我的")
        val pages = listOf(HomeFrament::class, ImageFrament::class, Tab3Frament::class, HomeFragment::class, SettingFragment::class)
        assertEquals(labels.size, tabs.tabCount)
        for (i in labels.indices) {
            assertEquals(labels[i], tabs.getTab(i).text.toString())
            val page = select(a, i)
            assertTrue(pages[i].isInstance(page))
            assertTrue(page.isResumed && page.requireView().isShown)
        }
    }

    @Test
    fun cameraButtonOpensCameraAfterTheAd() {
        val a = start()
        // Without vacation, launching starts no other activity. The camera button starts
        // CameraActivity only after the looper has run.
        assertNull(shadowOf(a).nextStartedActivity)
        select(a, 2).requireView().findViewById<View>(R.id.camera).performClick()
        idle()
        assertEquals(CameraActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun vacationStartOpensCamera() {
        // With vacation set to 2, starting the main screen starts CameraActivity straight away.
        AdConfig.vacation = 2
        val a = start()
        assertEquals(CameraActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
