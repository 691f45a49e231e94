/*
 * Wraps one private preferences file; writes use apply, so they return at once and reach disk in
 * the background.
 */
package com.zalvora.fighter.util

import android.content.Context

/** One preferences file of Int and Boolean values. */
class SharedPreferencesUtils(context: Context, name: String) {
    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun putValue(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun putValue(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /**
     * A missing key returns the default given.
     */
    fun getValue(key: String, default: Int) = sp.getInt(key, default)

    fun getValue(key: String, default: Boolean) = sp.getBoolean(key, default)
}
