package com.zalvora.fighter.view

/** Runs once pending stickers have been applied to the frame or discarded. */
fun interface EditorApplyCallback {
    fun onBack()
}
