package com.zalvora.fighter.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/** A tap on a frame settles pending stickers into the edited frame, then checks and shows the tapped one. */
class GifItemClickListener(private val activity: GifEditorActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity.applyUpdate(false) {
            activity.gifAdapter.updateCheckPosition(position)
            activity.refreshImage(activity.gifAdapter.getItem(position).path)
        }
    }
}
