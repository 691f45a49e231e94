/*
 * Screen that shows a single image passed under the "imagePath" extra. On init it wires the back
 * button and loads the image with Glide only when loadImagePath returns true. Its save hook does
 * nothing.
 */
package com.zalvora.fighter.activity

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zalvora.fighter.R

import org.jetbrains.anko.startActivity

/*
* 预览图片
* */
class PreviewPicActivity : BaseFunActivity() {

    companion object {
        @JvmStatic
        fun show(context: Context, path: String) {
            // Anko's startActivity puts the pair into the launched intent's extras.
            context.startActivity<PreviewPicActivity>("imagePath" to path)
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        if (loadImagePath()) {
            Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.pv_preview))
        }
    }

    /**
     * Empty, so this screen performs no save.
     */
    override fun doSave() {

    }

    override fun getContentViewId(): Int = R.layout.activity_fun_preview_pic
}
