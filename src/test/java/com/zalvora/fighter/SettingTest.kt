/*
 * Checks MainActivity's settings entries and the screens they start: the notice switch, the
 * privacy and user rules, feedback and the two picture previews. The companion reserves a local
 * port and points the fighter.baseUrl property at it when the class loads. The rules test starts a
 * small policy server on that port from a Java source file, then stops it to check the failure
 * path. Activities started from the application are read from its shadow and built from the
 * started intent.
 */
package com.zalvora.fighter

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zalvora.fighter.activity.*
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.ad.TTAdManagerHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    companion object {
        /**
         * Binds port 0 so the system picks a free port, then closes the socket and keeps only the
         * number.
         */
        private val port = ServerSocket(0).use { it.localPort }

        init {
            // Set in the companion's init, so the property is in place once the class has loaded,
            // before any activity is built.
            System.setProperty("fighter.baseUrl", "http://127.0.0.1:$port/m/")
        }
    }

    private val app get() = App.getContext()

    /**
     * Collects every TextView's text depth first; EditTexts are included, and other leaf views add
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tip() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Next activity started through the application context, where the settings screens start
     * theirs.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Drawables from the same resource share one constantState, so this checks which icon is
     * shown.
     */
    private fun noticeIcon(res: Int, v: ImageView) =
        assertEquals(ContextCompat.getDrawable(app, res)!!.constantState, v.drawable.constantState)

    @Test
    fun noticeSwitchFlipsAndIsKept() {
        val icon = main().findViewById<ImageView>(R.id.qib_user_notice)!!
        noticeIcon(R.mipmap.icon_set_notice_open, icon)
        icon.performClick()
        noticeIcon(R.mipmap.icon_set_notice_close, icon)
        assertFalse(TTAdManagerHolder.getNoticeState())
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
        // A new MainActivity still shows the closed icon, so the switch state outlives the
        // activity.
        val again = main().findViewById<ImageView>(R.id.qib_user_notice)!!
        noticeIcon(R.mipmap.icon_set_notice_close, again)
        shadowOf(Looper.getMainLooper()).idle()
        again.performClick()
        noticeIcon(R.mipmap.icon_set_notice_open, again)
        assertTrue(TTAdManagerHolder.getNoticeState())
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Runs open, builds the PrivacyActivity it started, and waits until either the rule text
     * arrives or a dialog other than the earlier one appears, which covers both success and error.
     */
    private fun openRule(open: () -> Unit): PrivacyActivity {
        open()
        val before = ShadowDialog.getLatestDialog()
        val a = Robolectric.buildActivity(PrivacyActivity::class.java, started()).setup().get()
        waitFor(10) { content(a).isNotEmpty() || ShadowDialog.getLatestDialog() !== before }
        return a
    }

    private fun content(a: PrivacyActivity) = a.findViewById<TextView>(R.id.tv_privacy)!!.text.toString()

    @Test
    fun rulesComeFromThePolicyServer() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The java launcher runs a single source file directly; the server receives the port as
        // its argument.
        val server = ProcessBuilder(java, "stubs/policy-server/PolicyServer.java", "$port").start()
        try {
            // Waits until the server accepts a connection.
            waitFor(10) { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
            val m = main()
            for ((id, rule, title) in listOf(Triple(R.id.layoutPrivacy, 0, "隐私政策"), Triple(R.id.policy, 1, "用户协议"))) {
                val a = openRule { m.findViewById<View>(id)!!.performClick() }
                // Each rule page shows the text of the server's matching rule file, under the
                // expected title.
                assertEquals(File("stubs/policy-server/rules/$rule.txt").readText(), content(a))
                assertEquals(title, a.findViewById<QMUITopBarLayout>(R.id.topBar)!!.topBar.title.toString())
            }
            // Rule 9 gets no text and a tip saying there is no such rule.
            assertEquals("", content(openRule { PrivacyActivity.showRule(app, 9) }))
            assertTrue(tip().contains("没有该协议"))
        } finally {
            server.destroy()
            // Waiting for exit frees the port before the offline check below.
            server.waitFor()
        }
        // With the server gone, loading fails and the tip starts with the failure prefix.
        assertEquals("", content(openRule { PrivacyActivity.showRule(app, 0) }))
        assertTrue(tip().any { it.startsWith("加载失败：") })
    }

    @Test
    fun feedbackNeedsAText() {
        main().findViewById<View>(R.id.feedback)!!.performClick()
        val a = Robolectric.buildActivity(FeedbackActivity::class.java, started()).setup().get()
        val submit = a.findViewById<View>(R.id.btn_submit)!!
        // An empty submission keeps the page open and asks for text.
        submit.performClick()
        assertFalse(a.isFinishing)
        assertTrue(tip().contains("请输入反馈内容"))
        a.findViewById<EditText>(R.id.et_feedback)!!.setText("很好用")
        submit.performClick()
        assertTrue(a.isFinishing)
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Writes an 8 by 8 PNG into the works folder.
     */
    private fun picture() = File(app.imgPath, "p.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun <T : AdActivity> shows(cls: Class<T>, viewId: Int): T {
        val a = Robolectric.buildActivity(cls, started()).setup().get()
        // Waits until the activity's image view has a drawable.
        waitFor(10) { a.findViewById<ImageView>(viewId)!!.drawable != null }
        return a
    }

    @Test
    fun previewPictureShowsAndSharesTheFile() {
        val file = picture()
        PreviewPictureActivity.show(app, file.path)
        val a = shows(PreviewPictureActivity::class.java, R.id.photo_view)
        a.findViewById<View>(R.id.top_bar_right_image)!!.performClick()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing goes through a chooser whose inner intent streams a FileProvider content URI
        // under the works path.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Uri.parse("content://com.zalvora.fighter.fileprovider/pictures/works/${file.name}"), uri)
    }

    @Test
    fun previewPictureWithoutPictureCloses() {
        // Started with no picture, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(PreviewPictureActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun previewPicShowsThePicture() {
        PreviewPicActivity.show(app, picture().path)
        shows(PreviewPicActivity::class.java, R.id.pv_preview)
    }
}
