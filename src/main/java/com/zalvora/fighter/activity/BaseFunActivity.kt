package com.zalvora.fighter.activity

import com.zalvora.fighter.ad.AdActivity

abstract class BaseFunActivity : AdActivity() {
    var imagePath: String? = null

    /** Reads the "imagePath" extra; true when it is there and not empty. */
    fun loadImagePath(): Boolean {
        imagePath = intent.getStringExtra("imagePath")
        return !imagePath.isNullOrEmpty()
    }

    abstract fun doSave()
}
