// Stand-in for Anko Commons (org.jetbrains.anko): startActivity with extras and setMargin.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

fun ViewGroup.MarginLayoutParams.setMargin(value: Int) = setMargins(value, value, value, value)
