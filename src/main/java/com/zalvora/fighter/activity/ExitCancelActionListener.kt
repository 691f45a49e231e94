/*
 * Cancel action of the picture editor's exit dialog. It only dismisses the dialog and triggers
 * nothing else.
 */
package com.zalvora.fighter.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object ExitCancelActionListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
