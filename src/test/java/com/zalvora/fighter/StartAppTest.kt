/*
 * Builds MainActivity on a fixed phone-sized screen with native graphics, draws its window into a
 * bitmap and writes it out as a PNG, then checks that the tab bar is shown.
 */
package com.zalvora.fighter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.zalvora.fighter.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts MainActivity as a phone would and saves a PNG of its screen (-Dscreenshot=PATH). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
class StartAppTest {
    @Test
    fun mainActivityStartsWithItsTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs queued main-looper work so the window is laid out before it is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        // Sized to the decor view, which has its measured size after setup.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // Without the screenshot property, the PNG goes to target/main-screen.png.
        val png = File(System.getProperty("screenshot") ?: "target/main-screen.png")
        // absoluteFile gives even a bare file name a parent folder, which is created here.
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(activity.findViewById<View>(R.id.tabs)!!.isShown)
    }
}
