/*
 * Home screen with five edit buttons and a grid of saved pictures. Each button stores a mode code
 * in clickType and shows a video ad. When the ad closes, storage permission is requested and the
 * media picker is launched with that code as its request code. The picker's result then opens the
 * picture editor with the same code. The grid is filled by permissionSuc from the folder at App's
 * imgPath, tapping an item opens its preview, and a RefreshWorkEvent reloads it one second later
 * when permission is already held.
 */
package com.zalvora.fighter.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zalvora.fighter.App
import com.zalvora.fighter.R
import com.zalvora.fighter.activity.PictureEditActivity
import com.zalvora.fighter.activity.PreviewPictureActivity
import com.zalvora.fighter.ad.AdFragment
import com.zalvora.fighter.ad.HomeAdapter
import com.zalvora.fighter.entity.MediaModel
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.entity.PickerMediaResult
import com.zalvora.fighter.entity.RefreshWorkEvent
import com.zalvora.fighter.util.MediaUtils
import com.zalvora.fighter.util.MyPermissionsUtils
import com.zalvora.fighter.view.PickerMediaContract
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment: AdFragment() {
    private lateinit var mAdapter: HomeAdapter
    // Edit mode chosen before the video ad is shown; -2 means nothing is pending
    private var clickType = -2
    /**
     * Registered in onAttach and launched only from fragmentAdClose; it is lateinit, so it must be
     * set before any ad close reaches launch.
     */
    private lateinit var mPickerPicture: ActivityResultLauncher<PickerMediaParameter>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // registerForActivityResult has to be called before the fragment is started, so it runs
        // here rather than when a button is clicked.
        mPickerPicture = registerForActivityResult(
            PickerMediaContract(),
            object : ActivityResultCallback<PickerMediaResult> {
                override fun onActivityResult(result: PickerMediaResult) {
                    // A cancelled pick leaves isPicker false and nothing opens. The request code
                    // carries the mode stored when the button was pressed (for example 3 for the
                    // special effects button) through to the editor.
                    if (result.isPicker) {
                        // Only the first picked item is opened.
                        PictureEditActivity.show(
                            context,
                            result.resultData[0].path,
                            result.requestCode
                        )
                    }
                }
            })
    }

    /**
     * Each listener only records its code and shows the ad; the picker opens later, from
     * fragmentAdClose. The codes are -1 for edit, 0 for filter, 3 for special effects, 2 for
     * sticker and 5 for frame.
     */
    override fun initKotlinWidget() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickType = -1
                showVideoAd()
            }
        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickType = 0
                showVideoAd()
            }
        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_special_effects).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickType = 3
                showVideoAd()
            }
        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_sticker).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickType = 2
                showVideoAd()
            }
        })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_frame).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickType = 5
                showVideoAd()
            }
        })
        initMyWork()
    }

    override fun fragmentAdClose() {
        super.fragmentAdClose()
        // Posted to the grid view's queue, so the permission request and picker launch run after
        // the current message, once the ad has closed.
        requireView().findViewById<RecyclerView>(R.id.recycler_home).post(object : Runnable {
            override fun run() {
                if (clickType != -2) {
                    // Copied into a local because clickType is reset below, before the permission
                    // callback may fire.
                    val type = clickType
                    MyPermissionsUtils.requestPermissionsTurn(
                        requireActivity(),
                        object : MyPermissionsUtils.HavePermissionListener   {
                            override fun havePermission() {
                                mPickerPicture.launch(
                                    PickerMediaParameter()
                                        .requestCode(type)
                                )
                            }
                        },
                        "android.permission.MANAGE_EXTERNAL_STORAGE"
                    )
                }
                // Reset after every ad close, so closing an ad that no button set up never opens
                // the picker. A grant that comes later still uses the mode kept in type.
                clickType = -2
            }
        })
    }

    /**
     * Builds the three-column grid, its empty view and its click handler, then asks for storage
     * permission; permissionSuc fills the grid once that permission is granted.
     */
    private fun initMyWork() {
        mAdapter = HomeAdapter()
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position indexes the list most recently passed to setNewInstance, so the
                // preview shows the tapped item's file.
                PreviewPictureActivity.show(getContext(), mAdapter.getItem(position).path)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_home).setLayoutManager(GridLayoutManager(getContext(), 3))
        requireView().findViewById<RecyclerView>(R.id.recycler_home).setAdapter(mAdapter)
        val emptyView = TextView(getContext())
        emptyView.setWidth(-1)
        emptyView.setHeight(-1)
        // The empty view is shown while the list has no items, with its text pushed 50 dp down
        // from the top.
        emptyView.setPadding(0, QMUIDisplayHelper.dp2px(getContext(), 50), 0, 0)
        emptyView.setText("暂无作品")
        emptyView.setTextSize(20f)
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL)
        emptyView.setTextColor(Color.GRAY)
        emptyView.setTypeface(Typeface.DEFAULT_BOLD)
        mAdapter.setEmptyView(emptyView)
        requestPermission("android.permission.MANAGE_EXTERNAL_STORAGE")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Called once the requested permission is granted. setNewInstance replaces the whole adapter
     * list with the pictures found, so repeated calls, such as those from refresh events, do not
     * duplicate items.
     */
    override fun permissionSuc() {
        MediaUtils.loadPictures(
            activity,
            App.getContext().imgPath,
            false,
            object : MediaUtils.LoadMediaCallback {
                override fun callback(data: java.util.ArrayList<MediaModel>) {
                    mAdapter.setNewInstance(data)
                }
            }
        )
    }

    /**
     * Runs on the main thread because it touches views. Without the permission it does nothing,
     * and the list stays as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefreshWorkEvent(event: RefreshWorkEvent) {
        if (XXPermissions.isGranted(getContext(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // The reload is posted on the banner view with a 1000 ms delay.
            requireView().findViewById<ImageView>(R.id.iv_banner).postDelayed(object : Runnable {
                override fun run() {
                    permissionSuc()
                }
            }, 1000)

        }
    }
}
