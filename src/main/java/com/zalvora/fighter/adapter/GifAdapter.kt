package com.zalvora.fighter.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalvora.fighter.R
import com.zalvora.fighter.entity.GifPicModel

/** The frames of the GIF; the checked one is being edited. */
class GifAdapter(data: ArrayList<GifPicModel>) : BaseCheckPositionAdapter2<GifPicModel>(R.layout.item_gif_image, data) {
    override fun convert(holder: BaseViewHolder, item: GifPicModel) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_item))
        holder.markChecked(holder.layoutPosition == baseCheckPosition)
    }

    /** Puts [model] in place of the checked frame. */
    fun updateCheckData(model: GifPicModel) = setData(baseCheckPosition, model)
}
