package com.zalvora.fighter.activity

import com.zalvora.fighter.view.EditorApplyCallback

/** After the ad, with pending stickers settled: export. */
class AdCloseApplyCallback(private val activity: GifEditorActivity) : EditorApplyCallback {
    override fun onBack() = activity.export()
}
