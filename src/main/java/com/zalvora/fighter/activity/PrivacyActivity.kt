/*
 * Fetches a policy text over HTTP on a plain thread. The rule extra sets the title and is sent as
 * the rule query parameter. The worker yields either a parsed PolicyModel or the caught Exception,
 * and the main thread branches on that type.
 */
package com.zalvora.fighter.activity

import android.content.Context
import android.widget.TextView
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity
import com.zalvora.fighter.entity.ApiConfig
import com.zalvora.fighter.entity.PolicyModel
import org.jetbrains.anko.startActivity
import java.net.HttpURLConnection
import java.net.URL

/** 隐私政策 (rule 0) or 用户协议 (rule 1), loaded from the policy server. */
class PrivacyActivity : AdActivity() {

    companion object {
        private const val paramsRule = "RULE"

        @JvmStatic
        fun showRule(context: Context, rule: Int) {
            context.startActivity<PrivacyActivity>(paramsRule to rule)
        }
    }

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // A missing extra defaults to 0, which gives the privacy title.
        val rule = intent.getIntExtra(paramsRule, 0)
        topBar.setTitle(if (rule == 0) "隐私政策" else "用户协议")
        Thread {
            val result: Any? = try {
                val url = URL(ApiConfig.baseUrl + ApiConfig.getPolicyInfo + "?rule=" + rule)
                // Both timeouts are 10 s. An HTTP error status makes inputStream throw, which
                // lands in the catch.
                val json = (url.openConnection() as HttpURLConnection).apply { connectTimeout = 10000; readTimeout = 10000 }
                    .inputStream.reader().use { it.readText() }
                Gson().fromJson(json, PolicyModel::class.java)
            } catch (e: Exception) {
                e
            }
            runOnUiThread {
                // The thread can outlive the screen, so a result that arrives after destroy is
                // dropped.
                if (isDestroyed) return@runOnUiThread
                if (result is PolicyModel && result.code == PolicyModel.SUCCESSCODE) {
                    findViewById<TextView>(R.id.tv_privacy)!!.text = result.obj?.privContent
                } else {
                    // A model that came back without the success code supplies its own msg; an
                    // exception supplies its message.
                    val msg = when (result) {
                        is PolicyModel -> result.msg
                        is Exception -> "加载失败：" + result.message
                        else -> null
                    }
                    // A null or empty message falls back to the plain failure text, for example
                    // when a model has an empty msg.
                    showErrorTip(topBar, if (msg.isNullOrEmpty()) "加载失败" else msg)
                }
            }
        }.start()
    }

    override fun getContentViewId(): Int = R.layout.activity_privacy
}
