/*
 * Keeps one checked index over a BaseQuickAdapter list and redraws only the rows that gain or lose
 * the check.
 */
package com.zalvora.fighter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 单选适配器：记录一个选中位置，-1 表示未选中
 */
abstract class BaseCheckPositionAdapter2<T>(layoutResId: Int, data: MutableList<T>? = null) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {

    /**
     * Starts at 0, so the first item counts as checked unless a subclass sets -1 or another index.
     */
    var baseCheckPosition = 0

    /** 选中的数据，未选中为 null */
    val baseCheckData: T?
        get() = data.getOrNull(baseCheckPosition)

    /**
     * 选中 position（-1 取消选中），已选中时返回 false
     */
    fun updateCheckPosition(position: Int): Boolean {
        // Choosing the checked index again redraws nothing and returns false.
        if (position == baseCheckPosition) return false
        val before = baseCheckPosition
        baseCheckPosition = position
        // The header count is added because notify positions include headers; an index outside the
        // data, such as -1, gets no redraw.
        if (before in data.indices) notifyItemChanged(before + headerLayoutCount)
        if (position in data.indices) notifyItemChanged(position + headerLayoutCount)
        return true
    }
}
