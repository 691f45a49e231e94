/*
 * Preview screen for one picture, with sharing and ads. The show method passes the picture string
 * under the PICTURE extra. On init the screen closes at once if that extra is missing or empty.
 * Otherwise it loads the picture into a zoomable PhotoView, adds a share button to the top bar and
 * shows the second-page banner ads.
 */
package com.zalvora.fighter.activity

import android.content.Context

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.util.ShareUtils

import org.jetbrains.anko.startActivity

class PreviewPictureActivity : AdActivity() {

    companion object {
        private const val paramsPicture = "PICTURE"

        /**
         * With a null context the ?. call skips the launch entirely, and nothing happens.
         */
        fun show(context: Context?, picture: String) {
            context?.startActivity<PreviewPictureActivity>(paramsPicture to picture)
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        val picture = intent.getStringExtra(paramsPicture)
        // Finishing and returning stops the rest of setup, so no image load, share button or ads
        // happen for a missing picture.
        if (picture.isNullOrEmpty()) {
            finish()
            return
        }
        Glide.with(this).load(picture).into(findViewById<PhotoView>(R.id.photo_view))
        // The button is given the top_bar_right_image view id.
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_share, R.id.top_bar_right_image).setOnClickListener {
            // The share helper receives the same string that Glide loaded, not a bitmap.
            ShareUtils.sharePicture(this, picture)
        }
        //显示第二页的广告
        showSecondPageAd_TwoBanner(findViewById(R.id.bannerView), findViewById(R.id.adView))
    }

    override fun getContentViewId(): Int = R.layout.activity_preview_picture
}
