/*
 * Lets the user pick pictures, videos or audio from local storage and returns the checked items to
 * the caller. init reads the picker parameters from the launching intent, titles the screen by
 * media type, and fills a four-column grid adapter, optionally with models passed in as already
 * picked. Data loads at once if storage access is granted; otherwise an empty view offers to
 * request it, and loading resumes on grant or on return from the system settings. Each loader
 * replaces the adapter's data and then isEmpty toggles the empty view; the confirm button checks
 * the selection count against min before returning it.
 */
package com.zalvora.fighter.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.adapter.PickerMediaAdapter
import com.zalvora.fighter.entity.MediaModel
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.util.MediaUtils
import com.zalvora.fighter.util.MyPermissionsUtils
import kotlinx.android.synthetic.main.activity_picker_media.*
import java.io.Serializable

class PickerMediaActivity : AdActivity() {

    /**
     * Both this and title are set in init and read by the loading, empty-state and confirm paths,
     * so none of those may run before init.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    private lateinit var title: String
    private lateinit var adapter: PickerMediaAdapter

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        topBar.addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                nextStep()
            }
        })
        // A missing extra falls back to a default PickerMediaParameter rather than failing.
        pickerMediaParameter = intent.getParcelableExtra(PickerMediaParameter.PICKER_MEDIA) ?: PickerMediaParameter()
        // 1：图片，2：视频，其他：音频
        title = when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> "图片"
            PickerMediaParameter.TYPE_VIDEO -> "视频"
            else -> "音频"
        }
        topBar.setTitle("选择$title")
        val pickerMedias = intent.getParcelableArrayListExtra<MediaModel>(PickerMediaParameter.PICKER_MEDIA_DATA)
        // A null or empty preselection list builds the adapter without preselected models.
        adapter = if (pickerMedias.isNullOrEmpty()) {
            PickerMediaAdapter(mutableListOf(), pickerMediaParameter.max)
        } else {
            PickerMediaAdapter(mutableListOf(), pickerMediaParameter.max, pickerMedias)
        }
        adapter.setListener(object : PickerMediaAdapter.Listener {
            override fun maxPickerPrompt() {
                // With max 9, pictures show 最多9张图片 and videos show 最多9个视频.
                val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
                showNormalTip(findViewById(R.id.topBar), "最多${pickerMediaParameter.max}$unit${title}")
            }
        })
        findViewById<RecyclerView>(R.id.recycler_picker_media).apply {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
            adapter = this@PickerMediaActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Either permission counts as access; the button then requests only
        // MANAGE_EXTERNAL_STORAGE and loads once it is granted.
        if (!XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE) && !XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE))
            empty_picker_media.show(false, "未授予访问存储权限，无法访问本地$title！", "", "去授权") {
                MyPermissionsUtils.requestPermissionsTurn(mActivity, object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        loadData()
                    }
                }, Permission.MANAGE_EXTERNAL_STORAGE)
            }
        else
            loadData()
        showSecondPageAd_TwoBanner(bannerView, bannerGroup)
    }

    private fun noPermission() {
        empty_picker_media.show(false, "未授予访问存储权限，无法访问本地$title！", "", "去授权") {
            XXPermissions.startPermissionActivity(this, Permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // 权限设置回来，判断是否获取处权限，并加载数据；
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            // The loading text stays until the loader's callback runs isEmpty.
            empty_picker_media.show(true, "正在加载...", null, null, null)
            loadData()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_media
    }

    /**
     * Same mapping as the title: pictures, videos, anything else is audio.
     */
    internal fun loadData() {
        when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> {
                loadPic()
            }
            PickerMediaParameter.TYPE_VIDEO -> {
                loadVideo()
            }
            else -> {
                loadAudio()
            }
        }
    }

    private fun loadPic() {
        MediaUtils.loadPictures(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(data: ArrayList<MediaModel>) {
                // setNewInstance replaces the adapter's list, so reloading after a permission
                // grant does not append duplicates.
                adapter.setNewInstance(data)
                isEmpty()
            }
        })
    }

    private fun loadVideo() {
        MediaUtils.loadVideos(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(data: ArrayList<MediaModel>) {
                adapter.setNewInstance(data)
                isEmpty()
            }
        })
    }

    private fun loadAudio() {
        MediaUtils.loadAudios(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(data: ArrayList<MediaModel>) {
                adapter.setNewInstance(data)
                isEmpty()
            }
        })
    }

    private fun isEmpty() {
        // With no items, the message reads 暂无 plus the title, for example 暂无视频; the grid's
        // visibility is left as it was.
        if (adapter.itemCount > 0) {
            empty_picker_media.hide()
            recycler_picker_media.visibility = View.VISIBLE
        } else {
            empty_picker_media.show(false, "暂无" + title, null, null, null)
        }
    }

    private fun nextStep() {
        // The empty check comes first, so the min check below only sees at least one item; with
        // min 3 and two checked images the tip reads 最少3张图片.
        if (adapter.checkModels.isEmpty()) {
            showNormalTip(findViewById(R.id.topBar), "请选择$title")
            return
        }
        val size = adapter.checkModels.size
        if (size < pickerMediaParameter.min) {
            val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
            showNormalTip(findViewById(R.id.topBar), "最少${pickerMediaParameter.min}$unit$title")
            return
        }

        val intent = Intent()
        // The result reuses the PICKER_MEDIA key but carries the checked models, under the
        // picker's own RESULT_OK that the caller must match.
        intent.putExtra(PickerMediaParameter.PICKER_MEDIA, adapter.checkModels as Serializable)
        setResult(PickerMediaParameter.RESULT_OK, intent)
        finish()
    }
}
