/*
 * Confirm button of the GIF editor's filter panel. A filter position above 0 counts as a chosen
 * filter; position 0 leaves the frame unchanged.
 */
package com.zalvora.fighter.activity

import android.view.View
import com.zalvora.fighter.App
import com.zalvora.fighter.adapter.FilterAdapter
import com.zalvora.fighter.entity.GifPicModel
import com.zalvora.fighter.util.ImageUtils
import kotlinx.android.synthetic.main.activity_gif_editor.*

/** Applies the shown filter to the checked frame as a new JPG, then closes the panel. */
class FilterSureClickListener(private val activity: GifEditorActivity, private val filterAdapter: FilterAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        val a = activity
        if (filterAdapter.baseCheckPosition > 0) {
            // The bitmap is saved before commit, and its path replaces the checked frame's entry.
            val path = ImageUtils.saveBitmapJPG(a, a.magic_image_view.bitmap, App.getContext().cacheTempPath)
            a.gifAdapter.updateCheckData(GifPicModel(path, System.currentTimeMillis()))
            a.magic_image_view.commit()
            // The list returns to position 0 and scrolls there, so the panel reopens on that
            // entry.
            filterAdapter.updateCheckPosition(0)
            a.recycler_filter.scrollToPosition(0)
        }
        a.hideView(a.cl_editor_filter)
    }
}
