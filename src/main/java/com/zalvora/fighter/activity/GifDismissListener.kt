/*
 * Adapts a Kotlin lambda to a dialog dismiss listener; the dialog argument is ignored.
 */
package com.zalvora.fighter.activity

import android.content.DialogInterface

class GifDismissListener(private val action: () -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) = action()
}
