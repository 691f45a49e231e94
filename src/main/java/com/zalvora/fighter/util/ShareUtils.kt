package com.zalvora.fighter.util

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object ShareUtils {
    /** Offers the picture file to other apps through a chooser, as a FileProvider content URI. */
    fun sharePicture(activity: Activity, path: String) {
        val uri = FileProvider.getUriForFile(activity, "com.zalvora.fighter.fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享图片"))
    }
}
