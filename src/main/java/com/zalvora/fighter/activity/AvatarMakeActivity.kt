/*
 * Hosts an avatar editor that shows a picked picture in iv_image and layers a chosen background,
 * an optional texture cover and optional corner overlays with it inside fl_image. Glide delivers
 * the picture into the bitmap field, and that field is what lets the zoom, corner and fuzzy
 * sliders act on a touch. Picking a texture blurs it into iv_image_bg, sets drawableBg, and places
 * the unblurred texture on iv_image_cover, whose alpha the fuzzy slider then controls. The save
 * button only starts the video ad. The actual flattening of fl_image to a JPEG happens later, in
 * adCloseCallBack, after which the activity finishes.
 */
package com.zalvora.fighter.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.adapter.BaseCheckPositionAdapter2
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.util.BigDecimalUtil.div
import com.zalvora.fighter.util.BigDecimalUtil.mul
import com.zalvora.fighter.util.ImageUtils
import com.zalvora.fighter.util.ThisUtils
import com.zalvora.fighter.view.PickerMediaContract
import kotlinx.android.synthetic.main.activity_avatar_make.*
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.setMargin

/**
 * 头像制作
 * 拖动seekbar:
 * 裁剪比例  SeekBar
 * 圆角 比例  SeekBar
 */
class AvatarMakeActivity : AdActivity() {
    /**
     * Set in initListener and null before that, so the select-image click reaches it through a
     * safe call.
     */
    private var pickerMedia: ActivityResultLauncher<PickerMediaParameter>? = null

    // 裁剪比例
    private var zoom = 30

    // 圆角比例
    private var round = 30

    // 模糊纹理
    private var fuzzy = 255

    /**
     * The loaded photo. It is assigned only in onResourceReady. While it is null, each slider's
     * start-of-touch check shows a toast and disables that slider.
     */
    private var bitmap: Bitmap? = null

    /**
     * Non-null only after a texture item is picked, and set back to null when a colour or gradient
     * is picked. The fuzzy slider ignores progress changes while it is null.
     */
    private var drawableBg: Drawable? = null
    override fun getContentViewId() = R.layout.activity_avatar_make
    override fun init() {
        lp = iv_image.layoutParams as FrameLayout.LayoutParams
        // getStringExtra returns null when the extra is absent, and null is not equal to "", so a
        // missing extra also reaches getBitmap.
        val url = intent.getStringExtra(paramsPicture)
        if (url != "") {
            getBitmap(url)
        }

        topBar.setTitle("头像制作")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // 保存
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_text)
            .setOnClickListener {
                // Nothing is saved here. save() runs from adCloseCallBack instead.
                showVideoAd()
            }

        initListener()
        initAdapter()

        showSecondPageAd_TwoBanner(bannerView, ll_banner_ad)

    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting runs save in a later main-thread message, after this callback and super's close
        // handling have returned.
        topBar.post {
            save()
        }
    }

    /**
     * Assigned in init and on every getBitmap call, before the load starts. The zoom slider
     * resizes through this same params object.
     */
    private lateinit var lp: FrameLayout.LayoutParams
    /**
     * Loads a path or URL as a Bitmap through Glide, which delivers it to onResourceReady on the
     * main thread. The zoom slider may have moved before any photo existed, so the current zoom
     * margin is applied again when the image arrives.
     */
    private fun getBitmap(url: String?) {
        iv_image.layoutParams.let {
            lp = it as FrameLayout.LayoutParams
        }

        Glide.with(this)
            .asBitmap()
            .load(url)
            .into(object :  CustomTarget<Bitmap>(){
                override fun onResourceReady(b: Bitmap, transition: Transition<in Bitmap?>?) {
                    // 图片重绘
                    val dp = SizeUtils.dp2px(zoom.toFloat())
                    // Anko's setMargin puts the same value on all four sides. For the default zoom
                    // of 30, that is 30dp, or 90px at a density of 3.
                    lp.setMargin(dp)
                    iv_image.layoutParams = lp

                    bitmap = b
                    iv_image.setType(1)
                    iv_image.setImageBitmap(bitmap)
                    seekBarZoom.isEnabled = true
                    seekBarRound.isEnabled = true
                    seekBarFuzzy.isEnabled = true
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }

    private fun initListener() {
        // 打开相册
        pickerMedia = registerForActivityResult(PickerMediaContract()) {
            if (it.isPicker) {
                // Only the first picked item is used.
                getBitmap(it.resultData[0].path)
            }
        }
        iv_select_image.setOnClickListener {
            pickerMedia?.launch(PickerMediaParameter().picture().requestCode(1))
        }

        iv_zoom.setOnClickListener {
            // Each of the three tool tabs shows its own "_s" icon and panel and resets the other
            // two. After any tap, exactly one panel is visible, so a new tab needs a line in every
            // handler.
            iv_zoom.setImageResource(R.mipmap.ic_zoom_s)
            iv_background.setImageResource(R.mipmap.ic_background)
            iv_angle.setImageResource(R.mipmap.ic_angle)
            cl_zoom.visibility = View.VISIBLE
            cl_background.visibility = View.GONE
            cl_angle.visibility = View.GONE
        }
        iv_background.setOnClickListener {
            iv_zoom.setImageResource(R.mipmap.ic_zoom)
            iv_background.setImageResource(R.mipmap.ic_background_s)
            iv_angle.setImageResource(R.mipmap.ic_angle)
            cl_zoom.visibility = View.GONE
            cl_background.visibility = View.VISIBLE
            cl_angle.visibility = View.GONE
        }
        iv_angle.setOnClickListener {
            iv_zoom.setImageResource(R.mipmap.ic_zoom)
            iv_background.setImageResource(R.mipmap.ic_background)
            iv_angle.setImageResource(R.mipmap.ic_angle_s)
            cl_zoom.visibility = View.GONE
            cl_background.visibility = View.GONE
            cl_angle.visibility = View.VISIBLE
        }

        // 图片裁剪比例
        seekBarZoom.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                zoom = progress
                // Shown as progress / 125 × 100 with no decimals, so progress 30 reads 30 / 125 ×
                // 100 = 24%.
                tv_zoom_rate.text = "${mul(div(zoom, 125), "100", 0)}%"

                val dp = SizeUtils.dp2px(zoom.toFloat())
                lp.setMargin(dp)
                // Reassigning layoutParams makes the view request a new layout with the changed
                // margins, which shrinks or grows the image inside its frame.
                iv_image.layoutParams = lp
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // With no photo loaded, the slider is disabled when a touch starts.
                bitmap?: let {
                    ToastUtils.showLong("请先选择图片")
                    seekBarZoom.isEnabled = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Re-enabling at the end of every touch means the next touch runs the no-photo
                // check again.
                seekBarZoom.isEnabled = true
            }

        })

        // 图片圆角比例
        seekBarRound.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                round = progress
                tv_round_rate.text = "${mul(div(round, 125), "100", 0)}%"

                // The raw progress value is passed straight to setBorderRadius.
                iv_image.setBorderRadius(round)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                bitmap?: let {
                    ToastUtils.showLong("请先选择图片")
                    seekBarRound.isEnabled = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarRound.isEnabled = true
            }

        })
        // 模糊纹理程度
        seekBarFuzzy.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Until a texture is chosen, progress changes only move the thumb. Neither the
                // label nor the cover alpha changes.
                if (drawableBg != null) {
                    fuzzy = seekBar?.progress ?: 0
                    tv_fuzzy_rate.text = "${mul(div(fuzzy, 255), "100", 0)}%"

                    // Converts slider position to cover alpha. Progress 51 shows 20% and sets
                    // alpha 204, while progress 255 sets alpha 0 and hides the texture over the
                    // blurred background. After this line, fuzzy holds the alpha, not the
                    // progress.
                    fuzzy = 255 - fuzzy
                    iv_image_cover.imageAlpha = fuzzy
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                bitmap?: let {
                    ToastUtils.showLong("请先选择图片")
                    seekBarFuzzy.isEnabled = false
                }
                // Both checks run independently. With neither a photo nor a texture, both toasts
                // are shown.
                drawableBg?: let {
                    ToastUtils.showLong("请先选择纹理背景")
                    seekBarFuzzy.isEnabled = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarFuzzy.isEnabled = true
            }

        })

        // 背景切换
        tv_b_1.setOnClickListener {
            // Each background tab colours its own label with topBar and the others grey. Tabs 1–3
            // show the texture, colour and gradient grids built in initAdapter. Tab 4 hides all
            // three grids and shows group_fuzzy instead.
            tv_b_1.setTextColor(ColorUtils.getColor(R.color.topBar))
            tv_b_2.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_3.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_4.setTextColor(ColorUtils.getColor(R.color.color_949494))
            recycler_view_1.visibility = View.VISIBLE
            recycler_view_2.visibility = View.GONE
            recycler_view_3.visibility = View.GONE
            group_fuzzy.visibility = View.GONE
        }
        tv_b_2.setOnClickListener {
            tv_b_1.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_2.setTextColor(ColorUtils.getColor(R.color.topBar))
            tv_b_3.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_4.setTextColor(ColorUtils.getColor(R.color.color_949494))
            recycler_view_1.visibility = View.GONE
            recycler_view_2.visibility = View.VISIBLE
            recycler_view_3.visibility = View.GONE
            group_fuzzy.visibility = View.GONE
        }
        tv_b_3.setOnClickListener {
            tv_b_1.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_2.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_3.setTextColor(ColorUtils.getColor(R.color.topBar))
            tv_b_4.setTextColor(ColorUtils.getColor(R.color.color_949494))
            recycler_view_1.visibility = View.GONE
            recycler_view_2.visibility = View.GONE
            recycler_view_3.visibility = View.VISIBLE
            group_fuzzy.visibility = View.GONE
        }
        tv_b_4.setOnClickListener {
            tv_b_1.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_2.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_3.setTextColor(ColorUtils.getColor(R.color.color_949494))
            tv_b_4.setTextColor(ColorUtils.getColor(R.color.topBar))
            recycler_view_1.visibility = View.GONE
            recycler_view_2.visibility = View.GONE
            recycler_view_3.visibility = View.GONE
            group_fuzzy.visibility = View.VISIBLE
        }

        iv_angle_pos_1.setOnClickListener {
            // Corner-overlay toggles: tapping the selected position clears it and hides its
            // overlay. Tapping another position selects only that one and shows only its overlay,
            // so at most one of iv_angle_1..4 is visible.
            if (iv_angle_pos_1.isSelected) {
                iv_angle_pos_1.isSelected = false
                iv_angle_1.visibility = View.GONE
            }else{
                iv_angle_pos_1.isSelected = true
                iv_angle_pos_2.isSelected = false
                iv_angle_pos_3.isSelected = false
                iv_angle_pos_4.isSelected = false
                iv_angle_1.visibility = View.VISIBLE
                iv_angle_2.visibility = View.GONE
                iv_angle_3.visibility = View.GONE
                iv_angle_4.visibility = View.GONE
            }
        }

        iv_angle_pos_2.setOnClickListener {
            if (iv_angle_pos_2.isSelected) {
                iv_angle_pos_2.isSelected = false
                iv_angle_2.visibility = View.GONE
            }else{
                iv_angle_pos_1.isSelected = false
                iv_angle_pos_2.isSelected = true
                iv_angle_pos_3.isSelected = false
                iv_angle_pos_4.isSelected = false
                iv_angle_1.visibility = View.GONE
                iv_angle_2.visibility = View.VISIBLE
                iv_angle_3.visibility = View.GONE
                iv_angle_4.visibility = View.GONE
            }
        }

        iv_angle_pos_3.setOnClickListener {
            if (iv_angle_pos_3.isSelected) {
                iv_angle_pos_3.isSelected = false
                iv_angle_3.visibility = View.GONE
            }else{
                iv_angle_pos_1.isSelected = false
                iv_angle_pos_2.isSelected = false
                iv_angle_pos_3.isSelected = true
                iv_angle_pos_4.isSelected = false
                iv_angle_1.visibility = View.GONE
                iv_angle_2.visibility = View.GONE
                iv_angle_3.visibility = View.VISIBLE
                iv_angle_4.visibility = View.GONE
            }
        }

        iv_angle_pos_4.setOnClickListener {
            if (iv_angle_pos_4.isSelected) {
                iv_angle_pos_4.isSelected = false
                iv_angle_4.visibility = View.GONE
            }else{
                iv_angle_pos_1.isSelected = false
                iv_angle_pos_2.isSelected = false
                iv_angle_pos_3.isSelected = false
                iv_angle_pos_4.isSelected = true
                iv_angle_1.visibility = View.GONE
                iv_angle_2.visibility = View.GONE
                iv_angle_3.visibility = View.GONE
                iv_angle_4.visibility = View.VISIBLE
            }
        }

    }

    private fun initAdapter() {
        // Only the texture grid passes isTexture = true, which takes the blur-and-cover path in
        // initBackgroundAdapter.
        initBackgroundAdapter(ThisUtils.getTextureList(), recycler_view_1, true)
        initBackgroundAdapter(ThisUtils.getColorList(), recycler_view_2)
        initBackgroundAdapter(ThisUtils.getGradientList(), recycler_view_3)
        initAnglePosAdapter()
    }

    /**
     * Builds the five-column grid of corner-overlay styles. Thumbnails come from getAnglePosXList,
     * while the picked overlay image comes from getAnglePosList at the same index.
     */
    private fun initAnglePosAdapter() {
        val anglePosAdapter = object :
            BaseCheckPositionAdapter2<Int>(R.layout.item_background, ThisUtils.getAnglePosXList()) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                val imageView = holder.getView<ImageView>(R.id.iv_item)
                // The cell at baseCheckPosition gets the highlight background. Every other cell
                // has its background cleared with resource 0, so recycled views do not keep a
                // stale highlight.
                if (baseCheckPosition == holder.adapterPosition) {
                    imageView.setBackgroundResource(R.drawable.bg_f_ea5b67_3)
                } else {
                    imageView.setBackgroundResource(0)
                }
                imageView.setImageResource(item)
            }
        }.apply {
            // -1 matches no adapter position, so no style is highlighted at first.
            baseCheckPosition = -1
            setOnItemClickListener(OnItemClickListener { _, _, position ->
                if (updateCheckPosition(position)) {
                    // The same position indexes getAnglePosList, so that list must be in the same
                    // order as getAnglePosXList and at least as long. All four corner views take
                    // the chosen image, whichever one is visible.
                    iv_angle_1.setImageResource(ThisUtils.getAnglePosList()[position])
                    iv_angle_2.setImageResource(ThisUtils.getAnglePosList()[position])
                    iv_angle_3.setImageResource(ThisUtils.getAnglePosList()[position])
                    iv_angle_4.setImageResource(ThisUtils.getAnglePosList()[position])
                }
            })
        }
        recycler_view_4.adapter = anglePosAdapter
        recycler_view_4.layoutManager = GridLayoutManager(mContext, 5)
        recycler_view_4.setHasFixedSize(true)
    }

    /**
     * Each call creates its own adapter, so a highlighted item in one grid stays highlighted when
     * an item in another grid is picked. The list items are drawable resource ids.
     */
    private fun initBackgroundAdapter(
        list: MutableList<Int>,
        recyclerView: RecyclerView,
        isTexture: Boolean = false
    ) {

        val adapter = object :
            BaseCheckPositionAdapter2<Int>(R.layout.item_background, list) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                val imageView = holder.getView<ImageView>(R.id.iv_item)
                if (baseCheckPosition == holder.adapterPosition) {
                    imageView.setBackgroundResource(R.drawable.bg_f_ea5b67_1)
                } else {
                    imageView.setBackgroundResource(0)
                }
                imageView.setImageResource(item)

            }
        }.apply {
            baseCheckPosition = -1

            setOnItemClickListener(OnItemClickListener { _, _, position ->
                if (updateCheckPosition(position)) {
                    if (isTexture) {
                        // This local bitmap shadows the photo field and holds only the decoded
                        // texture resource.
                        val bitmap = BitmapFactory.decodeResource(
                            this@AvatarMakeActivity.resources,
                            getItem(position)
                        )
                        // The blurred copy becomes the background layer. The unblurred texture
                        // goes on the cover below.
                        iv_image_bg.setImageBitmap(ImageUtils.rsBlur(mContext, bitmap, 25, 1f))
                        // Deferred to a later main-thread message. Only then is drawableBg read
                        // from the view, the fuzzy slider enabled, and the cover given the
                        // texture.
                        iv_image_bg.post {
                            drawableBg = iv_image_bg.drawable
                            seekBarFuzzy.isEnabled = true
                            iv_image_cover.setImageResource(getItem(position))
                            // fuzzy already holds an alpha: 255 before the slider is touched, or
                            // 255 minus the last progress. So a new texture keeps the current
                            // fuzziness.
                            iv_image_cover.imageAlpha = fuzzy
                        }
                    } else {
                        iv_image_bg.setImageResource(getItem(position))
                        // Clearing drawableBg makes the fuzzy slider ignore changes, and clearing
                        // the cover removes any earlier texture.
                        drawableBg = null
                        iv_image_cover.setImageResource(0)
                    }
                }
            })
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 5)
        recyclerView.setHasFixedSize(true)
    }

    /**
     * Flattens everything fl_image currently draws into one bitmap, including photo, background,
     * cover and visible overlay. Bitmap.createBitmap throws if fl_image has not been laid out and
     * its width or height is 0.
     */
    private fun save() {
        val cacheBitmap = Bitmap.createBitmap(fl_image.width, fl_image.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(cacheBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        fl_image.draw(canvas)

        // After the bitmap is handed to ImageUtils.saveBitmapJPG, a success toast is shown and the
        // activity finishes.
        ImageUtils.saveBitmapJPG(mContext, cacheBitmap)
        ToastUtils.showLong("保存成功")
        finish()
    }

    /**
     * Back asks for confirmation first. Cancel only closes the dialog.
     */
    override fun doOnBackPressed() {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("制作的头像还未保存,确认退出吗？")
            .addAction("取消") { dialog, _ -> dialog.dismiss()}
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // The inherited back handling runs only after the user confirms.
                super.doOnBackPressed()
            }
            .show()
    }

    companion object {
        private const val paramsPicture = "PICTURE"
        private const val paramsType = "TYPE"
        @JvmOverloads
        fun show(context: Context?, picture: String, type: Int = -1) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                    context,
                    AvatarMakeActivity::class.java,
                    arrayOf(paramsPicture to picture, paramsType to type)
                )
            }
        }
    }

}
