package com.zalvora.fighter.activity

import android.view.View
import com.zalvora.fighter.App
import com.zalvora.fighter.entity.GifPicModel
import com.zalvora.fighter.util.ImageUtils
import kotlinx.android.synthetic.main.activity_gif_editor.*

/** Applies the shown adjustment to the checked frame as a new JPG, then closes the panel (which resets the values). */
class AdjustSureClickListener(private val activity: GifEditorActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val a = activity
        if (a.isAdjust()) {
            val path = ImageUtils.saveBitmapJPG(a, a.magic_image_view.bitmap, App.getContext().cacheTempPath)
            a.gifAdapter.updateCheckData(GifPicModel(path, System.currentTimeMillis()))
            a.magic_image_view.commit()
        }
        a.hideView(a.cl_editor_adjust)
    }
}
