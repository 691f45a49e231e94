package com.zalvora.fighter.activity

import android.view.View
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.zalvora.fighter.view.EditorApplyCallback
import kotlinx.android.synthetic.main.activity_gif_editor.*

/** Opens a tool panel, the mirror of hideView: slides it in over the toolbar and hides the save button. */
class ShowViewApplyCallback(private val activity: GifEditorActivity, private val view: View) : EditorApplyCallback {
    override fun onBack() {
        QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
        activity.cl_editor.visibility = View.INVISIBLE
        activity.exportBtn.visibility = View.GONE
        // The pen is hidden whenever its panel closes, so it shows again when the panel opens.
        if (view == activity.cl_editor_graffiti) activity.graffiti_view.visibility = View.VISIBLE
    }
}
