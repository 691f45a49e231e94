/*
 * Pulls frames from a video path on a plain thread with MediaMetadataRetriever and saves each as a
 * JPG in the cache scratch folder. Then, on the main thread, it opens the GIF editor with the list
 * and closes. The title and video arrive as extras set by show.
 */
package com.zalvora.fighter.activity

import android.content.Context
import android.media.MediaMetadataRetriever
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zalvora.fighter.App
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.entity.GifPicModel
import com.zalvora.fighter.util.ImageUtils
import org.jetbrains.anko.startActivity

/** 视频转GIF: takes a frame every 100 ms of the video (at most 100) and opens them in the GIF editor. */
class ToGifActivity : AdActivity() {
    override fun getContentViewId() = R.layout.activity_to_gif

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        topBar.setTitle(intent.getStringExtra(TITLE))
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val video = intent.getStringExtra(VIDEO)
        showLoadingC("正在提取视频帧...")
        Thread {
            val frames = ArrayList<GifPicModel>()
            // runCatching swallows any failure, and frames saved before it are kept.
            runCatching {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(video)
                // Duration is in ms. Missing metadata gives 0, so the loop never runs.
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
                var time = 0L
                // With a 15 s video, samples are taken at 0 to 9900 ms, which is 100 frames, and
                // the loop stops there.
                while (time < duration && frames.size < 100) {
                    // getFrameAtTime expects microseconds, hence the *1000. A null frame is
                    // skipped, but time still advances.
                    retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST)?.let {
                        val path = ImageUtils.saveBitmapJPG(this, it, App.getContext().cacheTempPath)
                        frames.add(GifPicModel(path, System.currentTimeMillis()))
                    }
                    time += 100
                }
                retriever.release()
            }
            runOnUiThread {
                hideLoading()
                // No frames, whether from an error or a zero duration, shows the tip, and the
                // screen stays open.
                if (frames.isEmpty()) {
                    showErrorTip(topBar, "视频解析失败")
                } else {
                    GifEditorActivity.show(this, frames, 2)
                    finish()
                }
            }
        }.start()
    }

    companion object {
        private const val VIDEO = "video"
        private const val TITLE = "title"

        fun show(context: Context, video: String, title: String) = context.startActivity<ToGifActivity>(VIDEO to video, TITLE to title)
    }
}
