/*
 * Lets the user edit one image and save it, through seven edit modes picked from a horizontal bar,
 * each with its own panel. The mode bar's adapter holds the selected index (0 to 6, or -1 for
 * none); unCheckEdit hides the panel of that index and checkEdit shows it. Before checkEdit opens
 * a new panel, applyCurrentUpdate asks whether to apply or discard the pending edit of the
 * previous mode. Each apply flattens that edit into a new bitmap and pushes it onto
 * mPictureRecord, the back/forward history indexed by mCurrentPosition. Saving sets mIsSave and
 * runs the same resolve step, whose last call, eventOver, starts the write.
 */
package com.zalvora.fighter.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.adapter.CameraFilterAdapter
import com.zalvora.fighter.adapter.FrameAdapter
import com.zalvora.fighter.adapter.GraffitiColorAdapter
import com.zalvora.fighter.adapter.PictureEditAdapter
import com.zalvora.fighter.adapter.SpecialEffectsAdapter
import com.zalvora.fighter.adapter.StickerAdapter
import com.zalvora.fighter.adapter.TypefaceAdapter
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.util.ImageUtils
import com.zalvora.fighter.util.ThisUtils
import com.zalvora.fighter.view.PickerMediaContract
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.TwoLineSeekBar
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.TextSticker
import kotlinx.android.synthetic.main.activity_picture_edit.*
import kotlin.concurrent.thread
import kotlin.math.roundToInt
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Editor screen built on AdActivity; init overrides its setup hook and getContentViewId gives the
 * layout.
 */
class PictureEditActivity : AdActivity() {

    /**
     * Path or URI string taken from the intent and handed to Glide. init assigns it before posting
     * loadImage, and finishes early when the extra is missing or empty.
     */
    private lateinit var mPicture: String

    /**
     * Registered in init. The frame list's position 0 launches it with request code 1, and the
     * sticker import button launches it with request code 2.
     */
    private lateinit var mPickerPicture: ActivityResultLauncher<PickerMediaParameter>
    /**
     * Mode bar; its baseCheckPosition is the open mode, 0 filter, 1 graffiti, 2 sticker, 3 special
     * effects, 4 adjust, 5 frame, 6 text, or -1 when no panel is open.
     */
    private lateinit var mAdapter: PictureEditAdapter
    private lateinit var mFilterAdapter: CameraFilterAdapter
    private lateinit var mFrameAdapter: FrameAdapter
    private lateinit var mSpecialEffectsAdapter: SpecialEffectsAdapter
    private lateinit var mStickerAdapter: StickerAdapter
    private lateinit var mTxtColorAdapter: GraffitiColorAdapter
    internal lateinit var mTypefaceAdapter: TypefaceAdapter

    /**
     * Set to true only in permissionSuc and never cleared here. While it is set,
     * applyCurrentUpdate runs even when the mode has not changed, the frame prompt is offered, and
     * eventOver writes the file.
     */
    private var mIsSave = false
    /**
     * Last mode that checkEdit opened. It is not cleared when a panel closes, so a closed mode's
     * pending edit is still prompted later. -1 means no mode has been opened yet.
     */
    private var mBeforeCheckPosition = -1

    companion object {
        private const val paramsPicture = "PICTURE"
        private const val paramsType = "TYPE"

        /**
         * Opens the editor with no mode preselected (-1).
         */
        fun show(context: Context?, picture: String) {
            show(context, picture, -1)
        }

        /**
         * Does nothing when context is null. type is a mode index that initView opens straight
         * away; -1 means none.
         */
        fun show(context: Context?, picture: String, type: Int) {
            context?.apply {
                AnkoInternals.internalStartActivity(
                    this,
                    PictureEditActivity::class.java,
                    arrayOf(paramsPicture to picture, paramsType to type)
                )
            }
        }
    }


    override fun init() {
        topBar.setTitle("图片编辑")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // The save button asks for storage permission first. Saving in this class continues in
        // permissionSuc.
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener {
            requestPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
        val picture = intent.getStringExtra(paramsPicture)
        // Leaves before any view is wired, so mPicture is never read uninitialised.
        if (picture.isNullOrEmpty()) {
            finish()
            return
        }
        mPicture = picture
        // Turns off swipe-back when the content root is a QMUI SwipeBackLayout, so drags on the
        // editing surfaces cannot start it. The safe cast skips any other root.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        }
        // Result of picking an image: request code 1 is a custom frame, 2 is an imported sticker
        mPickerPicture = registerForActivityResult(PickerMediaContract(), PickedImageCallback(this))
        // Keeps magic_image's surface from being placed over the window, so the overlay views
        // stacked on it (graffiti, stickers, effects) remain visible.
        magic_image.setZOrderOnTop(false)
        // Waits until after layout, because refreshImageAndSize divides by the measured container
        // sizes. initView runs right after loadImage starts, before the bitmap has arrived.
        container.post {
            loadImage()
            initView()
        }
        showSecondPageAd_TwoBanner(findViewById(R.id.bannerView), findViewById(R.id.nativeBannerView))
    }

    /**
     * Loads the picture as a Bitmap. On success it seeds the history and fills all image views. On
     * failure it shows a toast and finishes the activity.
     */
    private fun loadImage() {
        showLoadingC("正在加载图片")
        Glide.with(this).asBitmap().load(mPicture).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                hideLoading()
                // Becomes history entry 0, matching mCurrentPosition's starting value of 0.
                mPictureRecord.add(resource)
                refreshImageAndSize(resource)
                // iv_image keeps the unedited original; it is shown only while qib_contrast is
                // held.
                iv_image.setImageBitmap(resource)
                // The blurred copy is the backdrop shown only in frame mode (checkEdit case 5).
                iv_image_bg.setImageBitmap(ImageUtils.blur(mContext, resource))
                iv_frame_image.setImageBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                hideLoading()
                Toast.makeText(this@PictureEditActivity, "图片错误", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * Sizes three frames to fit the bitmap's aspect ratio inside their containers (letterboxing):
     * the edit area, the frame-mode area, and the inner image inside that, which is 20dp smaller.
     * Returns early on a null or recycled bitmap.
     */
    private fun refreshImageAndSize(bitmap: Bitmap?) {
        if (bitmap == null || bitmap.isRecycled) {
            return
        }
        val layoutParams = fl_picture.layoutParams
        val imageScale = bitmap.width / bitmap.height.toFloat()
        // Example: a 4000x3000 bitmap (scale 1.333) in a 1080x1500 container (0.72). The image is
        // wider, so it becomes 1080 wide and 1080 / 1.333 = 810 tall.
        if (imageScale > fl_picture_container.width / fl_picture_container.height.toFloat()) {
            layoutParams.width = fl_picture_container.width
            layoutParams.height = (fl_picture_container.width / imageScale).toInt()
        } else {
            layoutParams.width = (fl_picture_container.height * imageScale).toInt()
            layoutParams.height = fl_picture_container.height
        }
        fl_picture.layoutParams = layoutParams

        magic_image.visibility = View.VISIBLE
        magic_image.setImageBitmap(bitmap)
        magic_image.refreshDisplay()


        val layoutParams2 = fl_frame.layoutParams
        if (imageScale > fl_frame_container.width / fl_frame_container.height.toFloat()) {
            layoutParams2.width = fl_frame_container.width
            layoutParams2.height = (fl_frame_container.width / imageScale).toInt()
        } else {
            layoutParams2.width = (fl_frame_container.height * imageScale).toInt()
            layoutParams2.height = fl_frame_container.height
        }
        fl_frame.layoutParams = layoutParams2

        val layoutParams3 = iv_frame_image.layoutParams
        // Example: fl_frame at 1080x810 and 20dp = 60px leaves 1020x750. That gives 1.36, which is
        // not below 1.333, so the inner image is 750 tall and 750 * 1.333 = 1000 wide.
        val dp = QMUIDisplayHelper.dp2px(this, 20)
        val fl_frame_width = layoutParams2.width - dp
        val fl_frame_height = layoutParams2.height - dp
        if (imageScale > fl_frame_width / fl_frame_height.toFloat()) {
            layoutParams3.width = fl_frame_width
            layoutParams3.height = (fl_frame_width / imageScale).toInt()
        } else {
            layoutParams3.width = (fl_frame_height * imageScale).toInt()
            layoutParams3.height = fl_frame_height
        }
        iv_frame_image.layoutParams = layoutParams3
    }

    /**
     * Mode taps wait for the video ad to close. This runs the switch: it hides the open panel,
     * then opens the tapped mode through checkEdit, or, if the tapped mode was already selected,
     * only deselects it.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        topBar.post {
            // -1 means no mode has been tapped yet, so an ad closing for another reason changes
            // nothing.
            if (clickPos == -1) return@post
            unCheckEdit()
            if (mAdapter.baseCheckPosition != clickPos) {
                mAdapter.updateCheckPosition(clickPos)
                checkEdit()
            } else {
                mAdapter.updateCheckPosition(-1)
            }
        }
    }

    /**
     * Index of the last tapped mode, kept for adCloseCallBack.
     */
    private var clickPos = -1
    private fun initView() {
        mAdapter = PictureEditAdapter()
        mAdapter.addChildClickViewIds(R.id.qib_item)
        // Both branches show a video ad; the mode change itself waits for adCloseCallBack.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            clickPos = position
            if (position < 2) {
                showVideoAd()
            } else {
                showVideoAd()
            }
        }
        recycler_picture_edit.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_picture_edit.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_picture_edit.adapter = mAdapter
        // Both history buttons start disabled, since the history holds only the original.
        qib_redo.isEnabled = false
        qib_undo.isEnabled = false
        // qib_redo steps back to the older entry and disables itself at index 0. Example: size 3,
        // position 2, two taps reach 0. It then enables qib_undo.
        qib_redo.setOnClickListener {
            mCurrentPosition--
            if (mCurrentPosition == 0) {
                qib_redo.isEnabled = false
            }
            magic_image.setImageBitmap(mPictureRecord[mCurrentPosition])
            magic_image.refreshDisplay()
            iv_frame_image.setImageBitmap(mPictureRecord[mCurrentPosition])
            qib_undo.isEnabled = true
        }
        // qib_undo steps forward and disables itself at the last index, then enables qib_redo.
        qib_undo.setOnClickListener {
            mCurrentPosition++
            if (mCurrentPosition == mPictureRecord.size - 1) {
                qib_undo.isEnabled = false
            }
            magic_image.setImageBitmap(mPictureRecord[mCurrentPosition])
            magic_image.refreshDisplay()
            iv_frame_image.setImageBitmap(mPictureRecord[mCurrentPosition])
            qib_redo.isEnabled = true
        }
        // Shows the original while the button is held and hides it on release. Returning false
        // leaves the event unconsumed, so the button's own touch handling still runs.
        qib_contrast.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    iv_image.visibility = View.VISIBLE
                }
                MotionEvent.ACTION_UP -> {
                    iv_image.visibility = View.GONE
                }
                else -> {
                }
            }
            false
        }
        // When a text sticker is selected, the text panel controls are set to match it. Alpha is
        // stored inverted: alpha 255 gives progress 0, and alpha 55 gives 200.
        sticker_view.setOnCheckStickerListener { drawable ->
            if (drawable is TextSticker) {
                sb_txt_alpha.progress = 255 - drawable.alpha
                // Cleared so qib_txt_sure needs newly typed text before it adds another sticker.
                tv_content.text = ""
                val currentTypeface = drawable.typeface
                tv_content.typeface = currentTypeface
                mTypefaceAdapter.updateCheckPosition(mTypefaceAdapter.getItemPosition(currentTypeface))
                val textColor = drawable.textColor
                tv_content.setTextColor(textColor)
                tv_content.setHintTextColor(textColor)
                mTxtColorAdapter.updateCheckPosition(mTxtColorAdapter.getItemPosition(textColor))
            }
        }
        // The text panel's adapters are created here, before any sticker can be selected and fire
        // the listener above.
        initFilter()
        initGraffiti()
        initAdjust()
        initTxt()
        initFrame()
        initSticker()
        initSpecialEffects()
        // Preselects the mode passed to show. checkEdit sees mBeforeCheckPosition -1 and calls
        // eventOver, which does nothing before a save.
        val intExtra = intent.getIntExtra(paramsType, -1)
        if (intExtra != -1) {
            mAdapter.updateCheckPosition(intExtra)
            checkEdit()
        }
    }

    /**
     * Hides the panel of the currently selected mode without applying or discarding its edit.
     * Modes 2 and 4 had made the mode bar invisible, so it is shown again. Mode 5 also re-enables
     * the compare button.
     */
    private fun unCheckEdit() {
        when (mAdapter.baseCheckPosition) {
            0 -> cl_filter.visibility = View.GONE
            1 -> cl_graffiti.visibility = View.GONE
            2 -> {
                cl_sticker.visibility = View.GONE
                recycler_picture_edit.visibility = View.VISIBLE
            }
            3 -> cl_special_effects.visibility = View.GONE
            4 -> {
                cl_adjust.visibility = View.GONE
                recycler_picture_edit.visibility = View.VISIBLE
            }
            5 -> {
                iv_image_bg.visibility = View.GONE
                cl_frame.visibility = View.GONE
                fl_frame_container.visibility = View.GONE
                qib_contrast.isEnabled = true
            }
            6 -> cl_txt.visibility = View.GONE
            else -> {
            }
        }
    }

    /**
     * Resolves the previous mode's pending edit first, then records and shows the new one. The
     * prompt is a dialog, so this does not wait for the answer; the new panel opens beneath it.
     */
    private fun checkEdit() {
        applyCurrentUpdate()
        if (mAdapter.baseCheckPosition != -1) {
            mBeforeCheckPosition = mAdapter.baseCheckPosition
        }
        when (mAdapter.baseCheckPosition) {
            0 -> cl_filter.visibility = View.VISIBLE
            // graffiti_view is hidden again by either path of promptGraffiti.
            1 -> {
                cl_graffiti.visibility = View.VISIBLE
                graffiti_view.visibility = View.VISIBLE
            }
            2 -> {
                cl_sticker.visibility = View.VISIBLE
                recycler_picture_edit.visibility = View.INVISIBLE
            }
            3 -> cl_special_effects.visibility = View.VISIBLE
            4 -> {
                // Switching to the adjust filter replaces any filter chosen in mode 0. Checking
                // brightness fires rg_adjust's listener, which sets up the slider.
                if (magic_image.filterType != MagicFilterType.IMAGE_ADJUST) {
                    magic_image.setFilter(MagicFilterType.IMAGE_ADJUST)
                    rg_adjust.check(R.id.rb_adjust_brightness)
                }
                cl_adjust.visibility = View.VISIBLE
                recycler_picture_edit.visibility = View.INVISIBLE
            }
            5 -> {
                iv_image_bg.visibility = View.VISIBLE
                cl_frame.visibility = View.VISIBLE
                fl_frame_container.visibility = View.VISIBLE
                qib_contrast.isEnabled = false
            }
            6 -> cl_txt.visibility = View.VISIBLE
            else -> {
            }
        }
    }

    /**
     * Reopening the same mode with no save pending keeps its edit untouched. Example: open
     * graffiti and draw, close it, then open stickers: mBeforeCheckPosition is 1 and the new mode
     * is 2, so promptGraffiti runs.
     */
    private fun applyCurrentUpdate() {
        if (mBeforeCheckPosition == mAdapter.baseCheckPosition && !mIsSave) return
        when (mBeforeCheckPosition) {
            -1 -> eventOver()
            0 -> promptFilter()
            1 -> promptGraffiti()
            2 -> promptSticker()
            3 -> promptSpecialEffects()
            4 -> promptAdjust()
            // The frame is only offered while saving, and only while its panel is showing. A frame
            // is otherwise committed through qib_frame_sure alone, and a save goes straight on.
            5 -> {
                if (fl_frame_container.visibility == View.VISIBLE && mIsSave) {
                    promptFrame()
                } else {
                    eventOver()
                }
            }
            6 -> promptText()
            else -> {
            }
        }
    }

    /**
     * isShow says whether there is anything to apply. When it is false, the discard action and
     * eventOver run at once with no dialog. The dialog cannot be cancelled, so the user must pick
     * one of its two buttons.
     */
    private fun showPrompt(isShow: Boolean, msg: String, negativeEvent: () -> Unit, positiveEvent: () -> Unit) {
        if (isShow) {
            QMUIDialog.MessageDialogBuilder(this).setCanceledOnTouchOutside(false).setCancelable(false).setMessage(msg)
                .addAction("取消", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        negativeEvent()
                        eventOver()
                    }
                }).addAction("应用", ApplyActionListener(positiveEvent)).show()
        } else {
            negativeEvent()
            eventOver()
        }
    }

    /**
     * Index in mPictureRecord of the bitmap now shown.
     */
    var mCurrentPosition = 0
    /**
     * Edit history; entry 0 is the loaded original.
     */
    val mPictureRecord = ArrayList<Bitmap>()
    /**
     * Appends a bitmap to the history. If the user has stepped back, the newer entries are dropped
     * first. Example: [A, B, C] at position 0, then recording D gives [A, D] at position 1.
     * setImage false leaves magic_image as it is.
     */
    internal fun pictureRecoder(bitmap: Bitmap, setImage: Boolean) {
        if (mCurrentPosition == mPictureRecord.size - 1) {
            mPictureRecord.add(bitmap)
        } else {
            val removeData = mPictureRecord.subList(mCurrentPosition + 1, mPictureRecord.size)
            mPictureRecord.removeAll(removeData)
            mPictureRecord.add(bitmap)
        }
        mCurrentPosition++
        qib_redo.isEnabled = true
        qib_undo.isEnabled = false
        iv_frame_image.setImageBitmap(mPictureRecord[mCurrentPosition])
        if (setImage) {
            magic_image.setImageBitmap(bitmap)
            magic_image.refreshDisplay()
        }
    }

    /**
     * A chosen filter is shown live on magic_image. The original tile clears the filter and the
     * list selection.
     */
    private fun initFilter() {
        mFilterAdapter = CameraFilterAdapter()
        mFilterAdapter.setOnItemClickListener { _, _, position ->
            if (mFilterAdapter.updateCheckPosition(position)) {
                magic_image.setFilter(mFilterAdapter.getItem(position))
                qiv2_filter_original_check.visibility = View.GONE
            }
        }
        recycler_picture_filter.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_picture_filter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_picture_filter.adapter = mFilterAdapter
        qiv2_filter_original.setOnClickListener {
            if (magic_image.filterType != MagicFilterType.NONE) {
                magic_image.setFilter(MagicFilterType.NONE)
            }
            qiv2_filter_original_check.visibility = View.VISIBLE
            mFilterAdapter.updateCheckPosition(-1)
        }
    }

    /**
     * The pending edit is any filter other than NONE. Discarding resets the filter through the
     * original tile, then restores magic_image.
     */
    private fun promptFilter() {
        showPrompt(
            magic_image.filterType != MagicFilterType.NONE, "是否应用当前滤镜？",
            {
                qiv2_filter_original.performClick()
                magic_image.restore()
            },
            ApplyFilterEvent(this)
        )
    }

    /**
     * Close and sure both just hide the panel; the drawing is flattened later, by promptGraffiti,
     * when another mode opens or a save starts.
     */
    private fun initGraffiti() {
        qib_graffiti_close.setOnClickListener {
            unCheckEdit()
            mAdapter.updateCheckPosition(-1)
        }
        qib_graffiti_sure.setOnClickListener { qib_graffiti_close.performClick() }
        qib_graffiti.isSelected = true
        qib_graffiti.setOnClickListener {
            graffiti_view.setEraser(false)
            qib_graffiti.isSelected = true
            qib_graffiti_eraser.isSelected = false
            // The slider is offset by 5 from the width: a width of 10 puts it at 5, and progress 0
            // gives the minimum width of 5.
            sb_graffiti_size.progress = graffiti_view.graffitiWidth.toInt() - 5
        }
        qib_graffiti_eraser.setOnClickListener {
            graffiti_view.setEraser(true)
            qib_graffiti.isSelected = false
            qib_graffiti_eraser.isSelected = true
            sb_graffiti_size.progress = graffiti_view.eraserWidth.toInt() - 5
        }
        sb_graffiti_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The new width applies only when the drag ends, to the brush or the eraser,
                // whichever is selected.
                if (qib_graffiti.isSelected) {
                    graffiti_view.graffitiWidth = sb_graffiti_size.progress + 5f
                } else {
                    graffiti_view.eraserWidth = sb_graffiti_size.progress + 5f
                }
            }
        })
        val graffitiColorAdapter = GraffitiColorAdapter()
        graffitiColorAdapter.setOnItemClickListener { _, _, position ->
            if (graffitiColorAdapter.updateCheckPosition(position)) {
                graffiti_view.setColor(graffitiColorAdapter.getItem(position))
            }
        }
        recycler_graffiti_color.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_graffiti_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_graffiti_color.adapter = graffitiColorAdapter
    }

    /**
     * The pending edit is any painted stroke. Applying draws the paint layer over the current
     * bitmap and records it. Both paths reset and hide the drawing layer.
     */
    private fun promptGraffiti() {
        showPrompt(
            graffiti_view.isPaint, "是否应用当前涂鸦？", {
                graffiti_view.reset()
                graffiti_view.visibility = View.GONE
            }, {
                val combineBitmap = ImageUtils.combineBitmap(magic_image.bitmap, graffiti_view.paintBit)
                pictureRecoder(combineBitmap, true)
                graffiti_view.reset()
                graffiti_view.visibility = View.GONE
                eventOver()
            })
    }

    /**
     * Last slider value for each adjustment, in slider units (hue 0 to 360, the rest -100 to 100).
     * The neutral value is 0, except contrast's -50; promptAdjust compares against these neutral
     * values.
     */
    private var mAdjustBrightness = 0f
    private var mAdjustContrast = -50f
    private var mAdjustExposure = 0f
    private var mAdjustHue = 0f
    private var mAdjustSaturation = 0f
    private var mAdjustSharpening = 0f
    private var mAdjustType = MagicFilterType.BRIGHTNESS
    private fun initAdjust() {
        // Each adjustment sets its type, resets the slider to that adjustment's range, and
        // restores the value stored for it, so switching tabs keeps each setting.
        rg_adjust.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_adjust_brightness -> {
                    mAdjustType = MagicFilterType.BRIGHTNESS
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(mAdjustBrightness)
                }
                R.id.rb_adjust_contrast -> {
                    mAdjustType = MagicFilterType.CONTRAST
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, -50, 1f)
                    two_line_seek_bar.setValue(mAdjustContrast)
                }
                R.id.rb_adjust_exposure -> {
                    mAdjustType = MagicFilterType.EXPOSURE
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(mAdjustExposure)
                }
                R.id.rb_adjust_hue -> {
                    mAdjustType = MagicFilterType.HUE
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(0, 360, 0, 1f)
                    two_line_seek_bar.setValue(mAdjustHue)
                }
                R.id.rb_adjust_saturation -> {
                    mAdjustType = MagicFilterType.SATURATION
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(mAdjustSaturation)
                }
                R.id.rb_adjust_sharpening -> {
                    mAdjustType = MagicFilterType.SHARPEN
                    two_line_seek_bar.reset()
                    two_line_seek_bar.setSeekLength(-100, 100, 0, 1f)
                    two_line_seek_bar.setValue(mAdjustSharpening)
                }
            }
        }
        two_line_seek_bar.setOnSeekChangeListener(object : TwoLineSeekBar.OnSeekChangeListener {
            override fun onSeekChanged(value: Float, oldValue: Float) {
                tv_adjust.text = value.toInt().toString()
            }

            // The label follows the drag live, but the filter changes only when the drag stops.
            override fun onSeekStopped(value: Float, oldValue: Float) {
                tv_adjust.text = value.toInt().toString()
                magic_image.adjustFilter(convertToProgress(value), mAdjustType)
            }
        })
    }

    /**
     * Stores the slider value for the checked tab and maps it to filter units. It halves (value +
     * 100) into a 0 to 100 percentage, then calls range. Example: contrast -50 gives 25%, which
     * becomes 1.0 on a 0 to 4 scale. Brightness 0 gives 50%, which becomes 0.0.
     */
    private fun convertToProgress(value: Float): Float {
        return when (rg_adjust.checkedRadioButtonId) {
            R.id.rb_adjust_brightness -> {
                mAdjustBrightness = value
                range(((value + 100) / 2).roundToInt(), -0.5f, 0.5f)
            }
            R.id.rb_adjust_contrast -> {
                mAdjustContrast = value
                range(((value + 100) / 2).roundToInt(), 0f, 4f)
            }
            R.id.rb_adjust_exposure -> {
                mAdjustExposure = value
                range(((value + 100) / 2).roundToInt(), -2f, 2f)
            }
            R.id.rb_adjust_hue -> {
                mAdjustHue = value
                // Hue uses its 0 to 360 slider directly: 180 gives 50%, which becomes 180.
                range((100 * value / 360.0f).roundToInt(), 0f, 360f)
            }
            R.id.rb_adjust_saturation -> {
                mAdjustSaturation = value
                range(((value + 100) / 2).roundToInt(), 0f, 2f)
            }
            R.id.rb_adjust_sharpening -> {
                mAdjustSharpening = value
                range(((value + 100) / 2).roundToInt(), -4f, 4f)
            }
            else -> 0f
        }
    }

    /**
     * Restores the neutral slider values and leaves no tab checked.
     */
    internal fun resetAdjust() {
        mAdjustBrightness = 0f
        mAdjustContrast = -50f
        mAdjustExposure = 0f
        mAdjustHue = 0f
        mAdjustSaturation = 0f
        mAdjustSharpening = 0f
        rg_adjust.clearCheck()
    }

    /**
     * Linear mapping of 0 to 100 onto start to end. Example: 25, 0, 4 gives 4 * 25 / 100 + 0 =
     * 1.0.
     */
    private fun range(percentage: Int, start: Float, end: Float): Float {
        return (end - start) * percentage / 100.0f + start
    }

    /**
     * The pending edit is any adjustment off its neutral value. Discarding restores magic_image
     * and clears the stored values.
     */
    private fun promptAdjust() {
        showPrompt(
            mAdjustContrast != -50f
                    || mAdjustExposure != 0f
                    || mAdjustSaturation != 0f
                    || mAdjustSharpening != 0f
                    || mAdjustBrightness != 0f
                    || mAdjustHue != 0f,
            "是否应用当前调整？", {
                magic_image.restore()
                resetAdjust()
            }, ApplyAdjustEvent(this)
        )
    }

    /**
     * mSpecialEffectsBig is kept in step with the adapter's items by position, so a tapped
     * thumbnail shows the large resource at the same index. Each tab swaps both lists together.
     */
    private fun initSpecialEffects() {
        mSpecialEffectsBig.clear()
        mSpecialEffectsBig.addAll(ThisUtils.getSpecialEffectsHotBigList())
        mSpecialEffectsAdapter = SpecialEffectsAdapter(ThisUtils.getSpecialEffectsHotList())
        mSpecialEffectsAdapter.setOnItemClickListener { _, _, position ->
            cb_special_effects.isChecked = false
            val item = mSpecialEffectsAdapter.getItem(position)
            if (mSpecialEffectsAdapter.updateCheckData(item)) {
                mCurrentSpecialEffects = item
                special_effects_view.setImageResource(mSpecialEffectsBig[position])
                special_effects_view.overspread()
            }
        }
        recycler_special_effects.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_special_effects.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_special_effects.adapter = mSpecialEffectsAdapter
        // Checked hides the overlay and clears the selection. Unchecked shows the overlay and
        // reselects the last chosen effect.
        cb_special_effects.setOnCheckedChangeListener { _, isChecked ->
            special_effects_view.visibility = if (isChecked) {
                mSpecialEffectsAdapter.updateCheckData(-1)
                View.GONE
            } else {
                mSpecialEffectsAdapter.updateCheckData(mCurrentSpecialEffects)
                View.VISIBLE
            }
        }
        rg_special_effects.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_special_effects1 -> {
                    mSpecialEffectsAdapter.setNewInstance(ThisUtils.getSpecialEffectsHotList())
                    recycler_special_effects.scrollToPosition(0)
                    mSpecialEffectsBig.clear()
                    mSpecialEffectsBig.addAll(ThisUtils.getSpecialEffectsHotBigList())
                }
                R.id.rb_special_effects2 -> {
                    // Tabs 2 to 5 split one list: 0 to 15, 15 to 30, 30 to 44 and 44 to 58, which
                    // is 15, 15, 14 and 14 items.
                    mSpecialEffectsAdapter.setNewInstance(ThisUtils.getSpecialEffectsList().subList(0, 15))
                    recycler_special_effects.scrollToPosition(0)
                    mSpecialEffectsBig.clear()
                    mSpecialEffectsBig.addAll(ThisUtils.getSpecialEffectsBigList().subList(0, 15))
                }
                R.id.rb_special_effects3 -> {
                    mSpecialEffectsAdapter.setNewInstance(ThisUtils.getSpecialEffectsList().subList(15, 30))
                    recycler_special_effects.scrollToPosition(0)
                    mSpecialEffectsBig.clear()
                    mSpecialEffectsBig.addAll(ThisUtils.getSpecialEffectsBigList().subList(15, 30))
                }
                R.id.rb_special_effects4 -> {
                    mSpecialEffectsAdapter.setNewInstance(ThisUtils.getSpecialEffectsList().subList(30, 44))
                    recycler_special_effects.scrollToPosition(0)
                    mSpecialEffectsBig.clear()
                    mSpecialEffectsBig.addAll(ThisUtils.getSpecialEffectsBigList().subList(30, 44))
                }
                R.id.rb_special_effects5 -> {
                    mSpecialEffectsAdapter.setNewInstance(ThisUtils.getSpecialEffectsList().subList(44, 58))
                    recycler_special_effects.scrollToPosition(0)
                    mSpecialEffectsBig.clear()
                    mSpecialEffectsBig.addAll(ThisUtils.getSpecialEffectsBigList().subList(44, 58))
                }
            }
        }
    }

    private val mSpecialEffectsBig = ArrayList<Int>()
    /**
     * Last chosen effect item, restored when the box is unchecked; -1 when none has been chosen.
     */
    private var mCurrentSpecialEffects = -1
    /**
     * The pending edit is a visible effect (box unchecked). Applying snapshots the overlay view,
     * draws it over the current bitmap and records it. Both paths check the box, which hides the
     * overlay.
     */
    private fun promptSpecialEffects() {
        showPrompt(!cb_special_effects.isChecked, "是否应用当前特效？", { cb_special_effects.isChecked = true }, {
            val viewBitmap = ImageUtils.getViewBitmap(special_effects_view)
            val combineBitmap = ImageUtils.combineBitmap(magic_image.bitmap, viewBitmap)
            pictureRecoder(combineBitmap, true)
            cb_special_effects.isChecked = true
            eventOver()
        })
    }

    /**
     * The grid starts on the first category (items 0 to 18). Tapping a thumbnail adds the large
     * resource at the same index to sticker_view.
     */
    private fun initSticker() {
        mStickerBig.clear()
        mStickerBig.addAll(ThisUtils.getStickerBigList().subList(0, 18))
        mStickerAdapter = StickerAdapter(ThisUtils.getStickerList().subList(0, 18))
        mStickerAdapter.setOnItemClickListener { _, _, position -> StickerUtils.addSticker(sticker_view, mStickerBig[position]) }
        recycler_sticker.layoutManager = GridLayoutManager(this, 4)
        recycler_sticker.adapter = mStickerAdapter
        qib_sticker_import.setOnClickListener { mPickerPicture.launch(PickerMediaParameter().requestCode(2)) }
        qib_sticker_type1.setOnClickListener { updateSticker(1, 0, 18) }
        // Category slices: 0 to 18, 18 to 31, 31 to 45, 45 to 63, 63 to 82 and 82 to 102.
        qib_sticker_type2.setOnClickListener { updateSticker(2, 18, 31) }
        qib_sticker_type3.setOnClickListener { updateSticker(3, 31, 45) }
        qib_sticker_type4.setOnClickListener { updateSticker(4, 45, 63) }
        qib_sticker_type5.setOnClickListener { updateSticker(5, 63, 82) }
        qib_sticker_type6.setOnClickListener { updateSticker(6, 82, 102) }
    }

    /**
     * Starts at 1, matching the slice initSticker loads, so tapping the first category again
     * reloads nothing.
     */
    private var mStickerType = 1
    private val mStickerBig = ArrayList<Int>()
    /**
     * Swaps the thumbnail list and its matching large resources to one category, and does nothing
     * if it is already shown.
     */
    private fun updateSticker(newStickerType: Int, start: Int, end: Int) {
        if (mStickerType == newStickerType) return
        mStickerType = newStickerType
        mStickerBig.clear()
        mStickerBig.addAll(ThisUtils.getStickerBigList().subList(start, end))
        mStickerAdapter.setNewInstance(ThisUtils.getStickerList().subList(start, end))
        recycler_sticker.scrollToPosition(0)
    }

    /**
     * The pending edit is any sticker in sticker_view, text stickers included, since mode 6 uses
     * the same view. The view is locked while its bitmap is made, then unlocked and emptied.
     */
    private fun promptSticker() {
        showPrompt(!sticker_view.isNoneSticker, "是否应用当前贴纸？", { sticker_view.removeAllStickers() }, {
            sticker_view.setLocked(true)
            val combineBitmap = ImageUtils.combineBitmap(magic_image.bitmap, sticker_view.createBitmap())
            pictureRecoder(combineBitmap, true)
            sticker_view.setLocked(false)
            sticker_view.removeAllStickers()
            eventOver()
        })
    }

    /**
     * Unlike the other modes, a frame is applied as soon as sure is tapped; close discards it by
     * hiding the panel.
     */
    private fun initFrame() {
        qib_frame_close.setOnClickListener {
            unCheckEdit()
            mAdapter.updateCheckPosition(-1)
        }
        qib_frame_sure.setOnClickListener {
            val originalBit = ImageUtils.getViewBitmap(iv_frame)
            val imageBit = mPictureRecord[mCurrentPosition]
            // The output is the image size plus the frame's border in view pixels. Example: a
            // 4000x3000 image, iv_frame at 1080x810 and iv_frame_image at 1000x750 give 4080x3060.
            val combineBit = ImageUtils.combineBitmapScaleBg(
                originalBit,
                imageBit,
                imageBit.width + (originalBit.width - iv_frame_image.width),
                imageBit.height + (originalBit.height - iv_frame_image.height)
            )
            pictureRecoder(combineBit, true)
            qib_frame_close.performClick()
        }
        mFrameAdapter = FrameAdapter()
        mFrameAdapter.setOnItemClickListener { _, _, position ->
            val updateCheckPosition = mFrameAdapter.updateCheckPosition(position)
            if (position == 0) {
                mPickerPicture.launch(PickerMediaParameter().requestCode(1))
            } else if (updateCheckPosition) {
                iv_frame.setImageResource(ThisUtils.getFrameBigList()[position])
            }
        }
        recycler_frame.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_frame.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_frame.adapter = mFrameAdapter
    }

    /**
     * Discarding closes the panel, and applying runs the sure button. The dialog is always shown.
     */
    private fun promptFrame() {
        showPrompt(true, "是否应用当前相框？", { qib_frame_close.performClick() }, {
            qib_frame_sure.performClick()
            eventOver()
        })
    }

    /**
     * Typeface and color picks update the tv_content preview and, if one is selected, the current
     * text sticker. Alpha, which is stored inverted, applies when the drag ends.
     */
    private fun initTxt() {
        mTypefaceAdapter = TypefaceAdapter()
        mTypefaceAdapter.setOnItemClickListener { _, _, position ->
            mTypefaceAdapter.updateCheckPosition(position)
            val typeface = mTypefaceAdapter.baseCheckData
            tv_content.typeface = typeface
            val currentSticker = sticker_view.currentSticker
            if (currentSticker is TextSticker) {
                currentSticker.typeface = typeface
                // Re-fits the sticker to its text after the typeface changes its size.
                currentSticker.resizeText()
                sticker_view.invalidate()
            }
        }
        recycler_txt_typeface.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_txt_typeface.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_txt_typeface.adapter = mTypefaceAdapter
        // Runs LoadTypefacesTask on a new thread, off the main thread.
        thread(block = LoadTypefacesTask(this))
        sb_txt_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val currentSticker = sticker_view.currentSticker
                if (currentSticker is TextSticker) {
                    currentSticker.alpha = 255 - sb_txt_alpha.progress
                    sticker_view.invalidate()
                }
            }
        })
        mTxtColorAdapter = GraffitiColorAdapter()
        mTxtColorAdapter.setOnItemClickListener { _, _, position ->
            mTxtColorAdapter.updateCheckPosition(position)
            // Expects a color to be selected after updateCheckPosition; !! throws if there is
            // none.
            val color = mTxtColorAdapter.baseCheckData!!
            tv_content.setTextColor(color)
            tv_content.setHintTextColor(color)
            val currentSticker = sticker_view.currentSticker
            if (currentSticker is TextSticker) {
                currentSticker.textColor = color
                sticker_view.invalidate()
            }
        }
        recycler_txt_color.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_txt_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_txt_color.adapter = mTxtColorAdapter
        tv_content.setOnClickListener { showInputTextDialog(tv_content.text.toString()) }
        // Adds the text as a sticker with the current color, typeface and alpha, then closes the
        // panel. The sticker is flattened only later, by promptText or promptSticker.
        qib_txt_sure.setOnClickListener {
            val text = tv_content.text.toString()
            if (text.isEmpty()) {
                showNormalTip(topBar, "请输入文字")
            } else {
                unCheckEdit()
                mAdapter.updateCheckPosition(-1)
                StickerUtils.addTextSticker(
                    sticker_view,
                    text, mTxtColorAdapter.baseCheckData!!,
                    mTypefaceAdapter.baseCheckData, 255 - sb_txt_alpha.progress
                )
                tv_content.text = ""
            }
        }
    }

    /**
     * Edits tv_content's text in a dialog prefilled with it; only confirming copies the input
     * back.
     */
    private fun showInputTextDialog(content: String) {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle("添加文字").setPlaceholder("请输入文字").setDefaultText(content)
            .addAction("取消", InputCancelActionListener)
            .addAction("确定", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    tv_content.text = builder.editText!!.text
                }
            }).show()
    }

    /**
     * Same flattening as promptSticker: every sticker in sticker_view is drawn into the new
     * bitmap.
     */
    private fun promptText() {
        showPrompt(!sticker_view.isNoneSticker, "是否应用当前文字？", { sticker_view.removeAllStickers() }, {
            sticker_view.setLocked(true)
            val combineBitmap = ImageUtils.combineBitmap(magic_image.bitmap, sticker_view.createBitmap())
            pictureRecoder(combineBitmap, true)
            sticker_view.setLocked(false)
            sticker_view.removeAllStickers()
            eventOver()
        })
    }

    /**
     * Marks the save and resolves the last mode's pending edit. Each path ends in eventOver, which
     * then writes the file. Example: with nothing opened, mBeforeCheckPosition is -1, so eventOver
     * saves at once.
     */
    override fun permissionSuc() {
        mIsSave = true
        applyCurrentUpdate()
    }

    /**
     * Only writes a file while mIsSave is set: the current record, as a PNG into the works
     * folder, on a worker thread; then the editor closes.
     */
    internal fun eventOver() {
        // Every showPrompt path reaches this; before a save it does nothing, so the prompts can
        // call it unconditionally.
        if (mIsSave) {
            showLoadingC("正在保存")
            thread(block = SavePictureTask(this))
        }
    }

    /**
     * With a panel open, back only hides it, leaving its edit pending. Otherwise a confirm dialog
     * asks first, and confirming hands off to the base class's back handling.
     */
    override fun doOnBackPressed() {
        if (mAdapter.baseCheckPosition != -1) {
            unCheckEdit()
            mAdapter.updateCheckPosition(-1)
        } else {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确定退出图片编辑？").addAction("取消", ExitCancelActionListener)
                .addAction("确定", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        super@PictureEditActivity.doOnBackPressed()
                    }
                }).show()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picture_edit
    }
}
