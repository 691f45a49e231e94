/*
 * Pages a fixed list of fragments in order; only the shown page is resumed, the others stay
 * started.
 */
package com.zalvora.fighter.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentAdapter(fm: FragmentManager, private val pages: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = pages.size

    override fun getItem(position: Int) = pages[position]
}
