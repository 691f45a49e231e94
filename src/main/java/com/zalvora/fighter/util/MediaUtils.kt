package com.zalvora.fighter.util

import android.app.Activity
import android.os.Environment
import com.zalvora.fighter.entity.MediaModel
import com.zalvora.fighter.entity.PickerMediaParameter
import java.io.File

/**
 * Finds media files in shared storage (the app holds all-files access) by their extension,
 * off the UI thread, newest first; the callback runs on the UI thread.
 */
object MediaUtils {
    interface LoadMediaCallback {
        fun callback(data: ArrayList<MediaModel>)
    }

    private val pictures = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
    private val videos = setOf("mp4", "3gp", "mkv", "webm", "mov", "avi")
    private val audios = setOf("mp3", "wav", "aac", "m4a", "ogg", "flac", "amr")

    private val storage get() = Environment.getExternalStorageDirectory()

    fun loadPictures(activity: Activity?, callback: LoadMediaCallback) =
        load(activity, storage, true, pictures, PickerMediaParameter.TYPE_PICTURE, callback)

    /** The pictures in [folder]; [recursive] says whether its sub-folders count. */
    fun loadPictures(activity: Activity?, folder: String, recursive: Boolean, callback: LoadMediaCallback) =
        load(activity, File(folder), recursive, pictures, PickerMediaParameter.TYPE_PICTURE, callback)

    fun loadVideos(activity: Activity?, callback: LoadMediaCallback) =
        load(activity, storage, true, videos, PickerMediaParameter.TYPE_VIDEO, callback)

    fun loadAudios(activity: Activity?, callback: LoadMediaCallback) =
        load(activity, storage, true, audios, PickerMediaParameter.TYPE_AUDIO, callback)

    private fun load(activity: Activity?, dir: File, recursive: Boolean, extensions: Set<String>, type: Int, callback: LoadMediaCallback) {
        Thread {
            // Hidden folders (.thumbnails, .trash ...) are skipped.
            val list = dir.walk()
                .onEnter { it == dir || recursive && !it.name.startsWith(".") }
                .filter { it.isFile && it.extension.lowercase() in extensions }
                .sortedByDescending { it.lastModified() }
                .mapTo(ArrayList()) { MediaModel(it.path, type) }
            activity?.runOnUiThread { callback.callback(list) }
        }.start()
    }
}
