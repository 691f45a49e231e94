/*
 * Builds the text tool's typeface list and hands it to the adapter on the main thread. The system
 * default comes first, followed by one typeface per file in the assets "typeface" folder.
 */
package com.zalvora.fighter.activity

import android.graphics.Typeface


class LoadTypefacesTask(private val activity: PictureEditActivity) : () -> Unit {
    override fun invoke() {
        val typefaceList = ArrayList<Typeface>()
        typefaceList.add(Typeface.DEFAULT)
        // If list returns null, the default typeface is the only option offered.
        val assets = activity.assets.list("typeface")
        if (assets != null) {
            for (asset in assets) {
                typefaceList.add(Typeface.createFromAsset(activity.assets, "typeface/$asset"))
            }
        }
        // The adapter changes views, so the update is posted to the main thread.
        activity.runOnUiThread {
            activity.mTypefaceAdapter.setNewInstance(typefaceList)
        }
    }
}
