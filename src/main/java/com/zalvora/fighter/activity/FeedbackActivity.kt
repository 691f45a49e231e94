/*
 * Feedback screen whose back button and successful submit both just finish the activity.
 */
package com.zalvora.fighter.activity

import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zalvora.fighter.R
import com.zalvora.fighter.ad.AdActivity

/** 意见反馈: a text field and a submit button. */
class FeedbackActivity : AdActivity() {

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)!!
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("意见反馈")
        findViewById<Button>(R.id.btn_submit)!!.setOnClickListener {
            // isBlank counts whitespace-only text as empty, so an entry of only spaces still shows
            // the tip.
            if (findViewById<EditText>(R.id.et_feedback)!!.text.isBlank()) {
                showNormalTip(topBar, "请输入反馈内容")
            } else {
                Toast.makeText(this, "感谢您的反馈！", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_feedback
}
