/*
 * Hosts the app's main screen: five bottom tabs bound to a non-swipeable pager of five fragments,
 * plus ad handling from the AdActivity base. init plays a fade transition, builds the tabs,
 * creates the pages and links them to the tabs, and finally decides which ads to request. When the
 * base class's adCloseCallBack hook runs, this screen opens CameraActivity after the base
 * handling.
 */
package com.zalvora.fighter.activity

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.ad.AdConfig
import com.zalvora.fighter.ad.AdManager
import com.zalvora.fighter.adapter.FragmentAdapter
import com.zalvora.fighter.fragment.HomeFragment
import com.zalvora.fighter.fragment.HomeFrament
import com.zalvora.fighter.fragment.ImageFrament
import com.zalvora.fighter.fragment.SettingFragment
import com.zalvora.fighter.fragment.Tab3Frament
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

/**
 * 应用主页
 **/

class MainActivity : AdActivity() {


    /**
     * Tabs are built before pages because initPages links the already-added tabs to the pager.
     */
    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initTabs()
        initPages()
        showDialogAd()
    }

    /**
     * 判断是否请求插屏广告
     */
    private fun showDialogAd() {
        // The global ad switch skips both the full video ad and the banner below.
        if (AdConfig.adDisable) return
        // Only a vacation value of 2 loads the full video ad; any other value still goes on to the
        // banner call.
        if (AdConfig.vacation == 2) {
            AdManager.getInstance().setActivity(this).loadFullVideoAd(false)
        }
        // 判断是否开启页面广告
        showSecondPage_OneBanner(bannerView)
    }

    private fun initTabs() {
        // Pages change only through the tab bar, never by swiping.
        pager.setSwipeable(false)
        // 所有标签共用同一个 builder，只替换文字
        val builder = tabs.tabBuilder()
        builder.setSelectedIconScale(1.0f).setDynamicChangeIconColor(false).skinChangeWithTintColor(false)
                .setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10))
                .setColor(Color.parseColor("#000000"), Color.parseColor("#FFFFFF"))
        // Each setText changes the shared builder, but getTab builds the tab before the next call,
        // so every tab keeps its own text and icon pair. Their order and count, five, must match
        // the pages list in initPages.
        tabs.addTab(getTab(builder.setText("首页"), R.mipmap.tab1_nor, R.mipmap.tab1_sel))
        tabs.addTab(getTab(builder.setText("壁纸"), R.mipmap.tab2_nor, R.mipmap.tab2_sel))
        tabs.addTab(getTab(builder.setText("相机"), R.mipmap.tab3_nor, R.mipmap.tab3_sel))
        tabs.addTab(getTab(builder.setText("编辑"), R.mipmap.tab4_nor, R.mipmap.tab4_sel))
        tabs.addTab(getTab(builder.setText("我的"), R.mipmap.tab5_nor, R.mipmap.tab5_sel))
        tabs.notifyDataChanged()
    }

    /**
     * Attaches the unselected and selected icons to the builder and builds a tab from its current
     * settings.
     */
    private fun getTab(builder: QMUITabBuilder, normalIcon: Int, selectIcon: Int): QMUITab {
        return builder.setNormalDrawable(
                ContextCompat.getDrawable(
                        this, normalIcon
                )
        ).setSelectedDrawable(
                ContextCompat.getDrawable(
                        this, selectIcon
                )
        ).build(this)
    }

    private fun initPages() {
        val pages = ArrayList<Fragment>()
        pages.add(HomeFrament())
        pages.add(ImageFrament())
        pages.add(Tab3Frament())
        pages.add(HomeFragment())
        pages.add(SettingFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, pages)
        // The limit equals the page count, so all the fragments stay alive while switching tabs.
        pager.offscreenPageLimit = pages.size
        tabs.setupWithViewPager(pager, false)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        startActivity<CameraActivity>()
    }

    override fun getContentViewId(): Int = R.layout.activity_main
}
