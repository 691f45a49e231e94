/*
 * Shows device media in a picker grid, with thumbnails for pictures and videos and file names for
 * audio; taps toggle items in checkModels, whose order numbers each badge, and a new check past
 * the limit goes to the listener instead.
 */
package com.zalvora.fighter.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zalvora.fighter.entity.MediaModel
import com.zalvora.fighter.entity.PickerMediaParameter
import java.io.File

/**
 * Picker grid: a tap checks or unchecks an item; checkModels keeps the checked ones in the order
 * they were checked, at most [max].
 */
class PickerMediaAdapter(data: MutableList<MediaModel>, private val max: Int, preselected: List<MediaModel>? = null) :
    BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_picker_media, data) {

    interface Listener {
        fun maxPickerPrompt()
    }

    /**
     * Copied from the preselection; matching is by path, so another object with the same path
     * counts as checked.
     */
    val checkModels = ArrayList<MediaModel>(preselected.orEmpty())
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    init {
        setOnItemClickListener { _, _, position ->
            val index = indexOfChecked(getItem(position))
            // Only a new check is refused at the limit: with max 3 and three checked, a fourth tap
            // just calls maxPickerPrompt, or does nothing with no listener.
            if (index < 0 && checkModels.size >= max) {
                listener?.maxPickerPrompt()
                return@setOnItemClickListener
            }
            if (index >= 0) checkModels.removeAt(index) else checkModels.add(getItem(position))
            // The whole grid redraws because removal renumbers later items: unchecking A of A, B,
            // C turns B's badge 2 into 1.
            notifyDataSetChanged()
        }
    }

    private fun indexOfChecked(item: MediaModel) = checkModels.indexOfFirst { it.path == item.path }

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        val audio = item.type == PickerMediaParameter.TYPE_AUDIO
        holder.setText(R.id.tv_picker_name, File(item.path).name).setGone(R.id.tv_picker_name, !audio)
        if (!audio) Glide.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.iv_picker_media))
        val index = indexOfChecked(item)
        // The badge shows the 1-based check order; an unchecked item's -1 hides it.
        holder.setText(R.id.tv_picker_check, (index + 1).toString()).setGone(R.id.tv_picker_check, index < 0)
    }
}
