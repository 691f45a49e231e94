/*
 * Singleton dialog action that only dismisses the clicked dialog and triggers nothing else.
 */
package com.zalvora.fighter.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object PictureEditActivityDoOnBackPressed1 : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
