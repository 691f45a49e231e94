/*
 * Positive dialog action that dismisses the dialog first and then runs the supplied event, so the
 * event always runs with the dialog already closed.
 */
package com.zalvora.fighter.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction


class ApplyActionListener(private val positiveEvent: () -> Unit) :
    QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        positiveEvent.invoke()
    }
}
