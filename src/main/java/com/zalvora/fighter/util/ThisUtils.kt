/*
 * Builds lists of mipmap resource ids by name for the editors; each small and big pair shares its
 * count, so list indices line up.
 */
package com.zalvora.fighter.util

import com.zalvora.fighter.App

/** Resource lists of the editors' pictures: mipmaps named prefix + number. */
object ThisUtils {
    private fun ids(prefix: String, count: Int, first: Int = 1): MutableList<Int> {
        val c = App.getContext()
        // Names run from first to first+count-1, so ids("ic_frame_big_", 8, 0) covers
        // ic_frame_big_0 to ic_frame_big_7; a missing name puts 0 in its slot.
        return (first until first + count).mapTo(ArrayList()) { c.resources.getIdentifier("$prefix$it", "mipmap", c.packageName) }
    }

    fun getTextureList() = ids("ic_texture_", 10)
    fun getColorList() = ids("ic_color_", 10)
    fun getGradientList() = ids("ic_gradient_", 10)
    fun getAnglePosXList() = ids("ic_angle_pos_x_", 10)
    fun getAnglePosList() = ids("ic_angle_pos_big_", 10)
    fun getStickerList() = ids("ic_sticker_x_", 102)
    fun getStickerBigList() = ids("ic_sticker_big_", 102)
    fun getSpecialEffectsHotList() = ids("ic_effects_hot_x_", 12)
    fun getSpecialEffectsHotBigList() = ids("ic_effects_hot_big_", 12)
    fun getSpecialEffectsList() = ids("ic_effects_x_", 58)
    fun getSpecialEffectsBigList() = ids("ic_effects_big_", 58)

    /** Item 0 stands for the custom-frame picker, the frames follow. */
    fun getFrameBigList() = ids("ic_frame_big_", 8, 0)
}
