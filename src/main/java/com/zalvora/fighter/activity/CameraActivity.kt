/*
 * Runs a camera screen: it restores the saved aspect ratio, countdown, filter and lens choice from
 * one preferences file, builds a MagicCameraView2 once camera and storage permission are held, and
 * hands each captured or picked picture to PictureEditActivity before finishing. init must call
 * cameraConfig before initFilter, because the first creates mSpUtils and the second reads it.
 * Until permissionSuc's posted runnable creates mCameraView2, every camera call is skipped through
 * null-safe access, so the buttons only change layout, icons and stored preferences. Most actions
 * first close the filter panel through switchFilter(false), and a back press closes an open panel
 * instead of leaving the screen.
 */
package com.zalvora.fighter.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.adapter.CameraFilterAdapter
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.entity.PickerMediaResult
import com.zalvora.fighter.entity.RefreshWorkEvent
import com.zalvora.fighter.util.ImageUtils
import com.zalvora.fighter.util.MyPermissionsUtils
import com.zalvora.fighter.util.SharedPreferencesUtils
import com.zalvora.fighter.view.PickerMediaContract
import com.zero.magicshow.common.iface.InitFilterListener
import com.zero.magicshow.common.iface.TakePhotoListener
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.CameraFocusView
import com.zero.magicshow.core.widget.MagicCameraView2
import com.zero.magicshow.widget.CountdownView
import org.greenrobot.eventbus.EventBus

class CameraActivity : AdActivity() {


    /**
     * Name of the preferences file, followed by the keys stored in it; every read and write in
     * this class goes through mSpUtils opened on this file.
     */
    private val cameraSp = "sp_camear"
    private val cameraSize = "camera_size"
    internal val cameraIsBack = "camera_is_back"
    private val cameraFilter = "camera_filter"
    private val cameraCountDown = "camera_count_down"

    // 尺寸类型 0：9:16  2：3:4  3：1:1
    private var mSizeType = 0
    /**
     * Either 0 (no countdown) or 3 (seconds); updateCountDown toggles between the two and
     * takePhoto starts a timer only when this is above zero.
     */
    internal var mCountDown = 0
    /**
     * Stays null until permissionSuc's posted runnable runs, and is replaced each time that
     * runnable runs again.
     */
    private var mCameraView2: MagicCameraView2? = null
    internal lateinit var mSpUtils: SharedPreferencesUtils
    private lateinit var mFilterAdapter: CameraFilterAdapter

    override fun init() {
        showSecondPageAd_TwoBanner(findViewById(R.id.bannerView), findViewById(R.id.ad_top_banner))
        cameraConfig()
        initFilter()
        initClickListener()
        // The screen needs camera permission plus either MANAGE_EXTERNAL_STORAGE or
        // WRITE_EXTERNAL_STORAGE; without both, the empty view with a grant button is shown
        // instead of the camera.
        if (XXPermissions.isGranted(
                this,
                Permission.CAMERA
            ) && (XXPermissions.isGranted(
                this,
                Permission.MANAGE_EXTERNAL_STORAGE
            ) || XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE))
        ) {
            permissionSuc()
        } else {
            findViewById<QMUIEmptyView>(R.id.empty_picker_media).show(
                false,
                "未授予相机权限及储存权限，无法使用",
                "",
                "去授权",
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Requests CAMERA and MANAGE_EXTERNAL_STORAGE; permissionSuc runs only
                        // when the helper reports both as held.
                        MyPermissionsUtils.requestPermissionsTurn(
                            mActivity,
                            object : MyPermissionsUtils.HavePermissionListener {
                                override fun havePermission() {
                                    permissionSuc()
                                }
                            },
                            Permission.CAMERA,
                            Permission.MANAGE_EXTERNAL_STORAGE
                        )
                    }
                })
        }
    }

    private fun cameraConfig() {
        mSpUtils = SharedPreferencesUtils(this, cameraSp)
        // This write runs before initFilter reads the same key: with nothing stored yet, the
        // adapter starts with position 14 checked and the original marker hidden.
        mSpUtils.putValue(cameraFilter, mSpUtils.getValue(cameraFilter, 14))
        // Only types 2 and 3 change the layout here; 0, or any other stored value, leaves the
        // container and icon as the layout defines them. mCameraView2 is still null at this point,
        // so only the view bounds and icon change; the camera ratio is set later from the measured
        // frame.
        mSizeType = mSpUtils.getValue(cameraSize, mSizeType)
        when (mSizeType) {
            2 -> {
                size(3, 4, R.mipmap.ic_camera_size2)
            }
            3 -> {
                size(1, 1, R.mipmap.ic_camera_size3)
            }
        }
        mCountDown = mSpUtils.getValue(cameraCountDown, mCountDown)
        // Only a stored 3 puts a number on the countdown view, which matches the two values
        // updateCountDown can write.
        if (mCountDown == 3) {
            findViewById<CountdownView>(R.id.count_down).setSecond(mCountDown.toString())
        }

        findViewById<FrameLayout>(R.id.fl_camera).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Only ACTION_DOWN is handled: it closes the filter panel and, once a camera view
                // exists, draws the focus ring and asks the engine to focus at the touch point,
                // clearing the ring in the completion callback.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    switchFilter(false)
                    if (mCameraView2 != null) {
                        // 对焦动画
                        findViewById<CameraFocusView>(R.id.camera_focus_view).setTouchFoucusRect(
                            event.x,
                            event.y
                        )
                        // 对焦逻辑
                        mCameraView2?.cameraEngine2?.clickFocus(
                            findViewById<CameraFocusView>(R.id.camera_focus_view).width,
                            findViewById<CameraFocusView>(R.id.camera_focus_view).height,
                            event.x,
                            event.y
                        ) {
                            findViewById<CameraFocusView>(R.id.camera_focus_view).disDrawTouchFocusRect()
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the frame's normal touch
                // handling still runs.
                return false
            }
        })
    }

    private fun initFilter() {
        // -1 means the original (no filter). Because cameraConfig has already stored a default,
        // this reads 14 on a first run, and -1 only after the original has been chosen and saved.
        val cameraNowSaveFilter = mSpUtils.getValue(cameraFilter, -1)
        mFilterAdapter = CameraFilterAdapter(cameraNowSaveFilter)

        mFilterAdapter.setOnItemClickListener { _, _, position ->
            if (mFilterAdapter.updateCheckPosition(position)) {
                mCameraView2?.setFilter(mFilterAdapter.getItem(position))
                // 设置了滤镜后 取消原片的选中标记
                findViewById<QMUIRadiusImageView2>(R.id.qiv2_filter_original_check).visibility = View.GONE
                mSpUtils.putValue(cameraFilter, position)
            }
        }

        findViewById<RecyclerView>(R.id.recycler_camera_filter).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(R.id.recycler_camera_filter).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
        findViewById<RecyclerView>(R.id.recycler_camera_filter).adapter = mFilterAdapter

        // A saved filter hides the original marker; with -1 the marker keeps whatever visibility
        // the layout gives it.
        if (cameraNowSaveFilter != -1) {
            findViewById<QMUIRadiusImageView2>(R.id.qiv2_filter_original_check).visibility = View.GONE
        }

        findViewById<QMUIRadiusImageView2>(R.id.qiv2_filter_original).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Choosing the original does the reverse of a list click: it shows the marker,
                // clears the adapter check with -1, applies NONE and stores -1, which initFilter
                // will read back on the next launch.
                findViewById<QMUIRadiusImageView2>(R.id.qiv2_filter_original_check).visibility = View.VISIBLE
                mFilterAdapter.updateCheckPosition(-1)
                mCameraView2?.setFilter(MagicFilterType.NONE)
                mSpUtils.putValue(cameraFilter, -1)
            }
        })
    }

    private fun size916() {
        // The camera ratio is height over width, 16/9 ≈ 1.78 here. Unlike size(), the container is
        // pinned only to the parent's top, with its bottom constraint removed.
        mCameraView2?.setRatio(16f / 9)
        val layoutParams = findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        layoutParams.dimensionRatio = "9:16"
        layoutParams.height = 0
        findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams = layoutParams

        findViewById<QMUIAlphaImageButton>(R.id.qib_size).setImageResource(R.mipmap.ic_camera_size1)
    }

    /**
     * For 3:4 the camera ratio is 4/3 ≈ 1.33 and the layout ratio is "3:4"; for 1:1 both are 1. A
     * height of 0 lets ConstraintLayout derive the height from the width and the ratio, and the
     * top and bottom constraints place the container between both parent edges.
     */
    private fun size(ratioW: Int, ratioH: Int, icon: Int) {
        mCameraView2?.setRatio(ratioH.toFloat() / ratioW)

        val layoutParams = findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.dimensionRatio = "$ratioW:$ratioH"
        layoutParams.height = 0
        findViewById<FrameLayout>(R.id.fl_camera_container).layoutParams = layoutParams

        findViewById<QMUIAlphaImageButton>(R.id.qib_size).setImageResource(icon)
    }


    private fun initClickListener() {
        // size
        findViewById<QMUIAlphaImageButton>(R.id.qib_size).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateSize()
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.qib_count_down).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateCountDown()
            }
        })

        // countdown
        findViewById<CountdownView>(R.id.count_down).setListener(object : CountdownView.Listener {
            override fun onFinish() {
                mCameraView2?.cameraEngine2?.takePicture()
            }
        })
        // flash
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                switchFlash()
            }
        })
        // switch
        findViewById<QMUIAlphaImageButton>(R.id.qib_switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                switchCamera()
            }
        })
        // back
        findViewById<QMUIAlphaImageButton>(R.id.qib_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                doOnBackPressed()
            }
        })
        // 相册
        val pickerPicture = registerForActivityResult(PickerMediaContract(),
            object : ActivityResultCallback<PickerMediaResult> {
                override fun onActivityResult(result: PickerMediaResult) {
                    // Only a completed pick continues: the first picked item's path opens the
                    // editor, and this screen closes.
                    if (result.isPicker) {
                        PictureEditActivity.show(this@CameraActivity, result.resultData[0].path)
                        finish()
                    }
                }
            })

        findViewById<QMUIAlphaImageButton>(R.id.qib_album).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                switchFilter(false)
                pickerPicture.launch(PickerMediaParameter().picture())
            }
        })
        // take photo
        findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                takePhoto()
            }
        })
        // camera filter
        findViewById<QMUIAlphaImageButton>(R.id.qib_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles the panel: it opens when currently not visible and closes otherwise.
                switchFilter(findViewById<ConstraintLayout>(R.id.cl_filter).visibility != View.VISIBLE)
            }
        })
    }

    /**
     * 更新比例
     */
    private fun updateSize() {
        switchFilter(false)
        // Offers three ratio choices mapped to size types 0 (9:16), 2 (3:4) and 3 (1:1). Each
        // choice dismisses the popup, does nothing if that type is already active, and otherwise
        // stores the type before applying the layout.
        QMUIPopups.quickAction(
            mContext, QMUIDisplayHelper.dp2px(mContext, 60), QMUIDisplayHelper.dp2px(
                mContext, 70
            )
        ).borderColor(Color.WHITE).bgColor(Color.WHITE)
            .radius(QMUIDisplayHelper.dp2px(mContext, 5))
            .skinManager(QMUISkinManager.defaultInstance(mContext)).shadow(false).addAction(
                QMUIQuickAction.Action().icon(R.mipmap.ic_camera_size1).text("9:16").onClick(
                    object : QMUIQuickAction.OnClickListener {
                        override fun onClick(
                            quickAction: QMUIQuickAction, action: QMUIQuickAction.Action, position: Int
                        ) {
                            quickAction.dismiss()
                            if (mSizeType == 0) {
                                return
                            }
                            mSizeType = 0
                            mSpUtils.putValue(cameraSize, mSizeType)
                            size916()
                        }
                    })
            ).addAction(
                QMUIQuickAction.Action().icon(R.mipmap.ic_camera_size2).text("3:4").onClick(
                    object : QMUIQuickAction.OnClickListener {
                        override fun onClick(
                            quickAction: QMUIQuickAction, action: QMUIQuickAction.Action, position: Int
                        ) {
                            quickAction.dismiss()
                            if (mSizeType == 2) {
                                return
                            }
                            mSizeType = 2
                            mSpUtils.putValue(cameraSize, mSizeType)
                            size(3, 4, R.mipmap.ic_camera_size2)
                        }
                    })
            ).addAction(
                QMUIQuickAction.Action().icon(R.mipmap.ic_camera_size3).text("1:1").onClick(
                    object : QMUIQuickAction.OnClickListener {
                        override fun onClick(
                            quickAction: QMUIQuickAction, action: QMUIQuickAction.Action, position: Int
                        ) {
                            quickAction.dismiss()
                            if (mSizeType == 3) {
                                return
                            }
                            mSizeType = 3
                            mSpUtils.putValue(cameraSize, mSizeType)
                            size(1, 1, R.mipmap.ic_camera_size3)
                        }
                    })
            ).show(findViewById<QMUIAlphaImageButton>(R.id.qib_size))
    }

    private fun updateCountDown() {
        switchFilter(false)
        // Toggles between 0 and 3, showing "3" or an empty label, and stores the new value each
        // time.
        if (mCountDown == 0) {
            mCountDown = 3
            findViewById<CountdownView>(R.id.count_down).setSecond("3")
            mSpUtils.putValue(cameraCountDown, mCountDown)
        } else {
            mCountDown = 0
            findViewById<CountdownView>(R.id.count_down).setSecond("")
            mSpUtils.putValue(cameraCountDown, mCountDown)
        }
    }

    /**
     * 切换闪光灯
     */
    private fun switchFlash() {
        switchFilter(false)
        // Requests the opposite of the current state; the button ends up selected only if the
        // engine returns true, and with no camera view it stays unselected.
        findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected =
                mCameraView2?.cameraEngine2?.switchFlash(!findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) == true
        if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_camera_flash_on)
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_camera_flash_off)
        }
    }

    /**
     * 切换前后置摄像头
     */
    private fun switchCamera() {
        // Either branch closes the filter panel: a click on the selected flash button runs
        // switchFlash, which closes the panel itself and asks the engine to turn the flash off
        // before the lens changes.
        if (findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_flash).performClick()
        } else {
            switchFilter(false)
        }
        // A true result from switchCamera stores false, while false or a missing camera view
        // stores true; permissionSuc reads this key when building the next camera view.
        mSpUtils.putValue(cameraIsBack, mCameraView2?.switchCamera() != true)
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        switchFilter(false)
        // The shutter stays disabled until onTakePhoto re-enables it, so repeated taps cannot
        // start a second capture or countdown.
        findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).isClickable = false
        if (mCountDown > 0) {
            // With a countdown, the capture is started by the CountdownView listener's onFinish
            // rather than here.
            findViewById<CountdownView>(R.id.count_down).downSecond(mCountDown)
        } else {
            mCameraView2?.cameraEngine2?.takePicture()
        }
    }

    /**
     * Swaps the bottom bar image along with the panel visibility, so the two always change
     * together.
     */
    internal fun switchFilter(show: Boolean) {
        if (show) {
            findViewById<ImageView>(R.id.iv_camera_bottom).setImageResource(R.mipmap.ic_camera_bottom2)
            findViewById<ConstraintLayout>(R.id.cl_filter).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.cl_filter).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_camera_bottom).setImageResource(R.mipmap.ic_camera_bottom1)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_camera
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // This check asks for CAMERA and MANAGE_EXTERNAL_STORAGE together, without the
        // WRITE_EXTERNAL_STORAGE alternative used in init.
        if (XXPermissions.isGranted(
                this, Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            permissionSuc()
        }
    }

    override fun permissionSuc() {
        super.permissionSuc()
        findViewById<QMUIEmptyView>(R.id.empty_picker_media).hide()
        // Posting to the container delays the work until after the pending layout pass, so the
        // frame's height and width used for the ratio have been measured.
        findViewById<FrameLayout>(R.id.fl_camera_container).post(object : Runnable {
            override fun run() {
                // 先移除已添加的相机视图
                findViewById<FrameLayout>(R.id.fl_camera).removeAllViews()
                mCameraView2 = MagicCameraView2(this@CameraActivity)
                mCameraView2?.setZOrderOnTop(false)
                // The ratio is height over width of the frame, for example a 1080 × 1440 frame
                // gives 1440 / 1080 ≈ 1.33.
                mCameraView2?.setRatio(
                    findViewById<FrameLayout>(R.id.fl_camera).height.toFloat() / findViewById<FrameLayout>(
                        R.id.fl_camera
                    ).width
                )
                // Starts on the back camera unless a switch has stored false.
                mCameraView2?.setIsBackCamera(mSpUtils.getValue(cameraIsBack, true))
                mCameraView2?.setInitFilterListener(object : InitFilterListener {
                    override fun onInitFilter() {
                        // Every camera view created here starts on the adapter's checked filter,
                        // or the original when none is checked.
                        mCameraView2?.setFilter(mFilterAdapter.baseCheckData ?: MagicFilterType.NONE)
                    }
                })
                mCameraView2?.setTakePhotoListener(object : TakePhotoListener {
                    // This may arrive off the UI thread. View changes go through
                    // runOnUiThread, while the JPEG save stays on the calling thread between
                    // them. photo may be null.
                    override fun onTakePhoto(photo: Bitmap?) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                findViewById<QMUIAlphaImageButton>(R.id.qib_flash).isSelected = false
                                findViewById<QMUIAlphaImageButton>(R.id.qib_flash).setImageResource(R.mipmap.ic_camera_flash_off)
                            }
                        })
                        val savePath = ImageUtils.saveBitmapJPG(this@CameraActivity, photo)
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                findViewById<QMUIAlphaImageButton>(R.id.qib_take_photo).isClickable = true
                                // Puts the countdown label back to its stored value, since a run
                                // of the timer counts it down.
                                if (mCountDown > 0) {
                                    findViewById<CountdownView>(R.id.count_down).setSecond(mCountDown.toString())
                                }
                                // Opens the editor on the saved file, posts RefreshWorkEvent
                                // through EventBus, then closes this screen.
                                PictureEditActivity.show(this@CameraActivity, savePath)
                                EventBus.getDefault().post(RefreshWorkEvent())
                                finish()
                            }
                        })
                    }
                })
                findViewById<FrameLayout>(R.id.fl_camera).addView(mCameraView2)
            }
        })
    }

    override fun doOnBackPressed() {
        // An open filter panel consumes the first back press; only a press with the panel closed
        // reaches the base handling.
        if (findViewById<ConstraintLayout>(R.id.cl_filter).visibility == View.VISIBLE) {
            switchFilter(false)
        } else {
            super.doOnBackPressed()
        }
    }
}
