package com.zalvora.fighter

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, moving its clock on by [stepMs] each round, until [done] holds; fails after about 20 s.
 * Work on other threads (file loads, Glide, the policy server) gets the wall time between rounds.
 */
internal fun waitFor(stepMs: Long = 0, done: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}
