package com.talnolin.toolbox.anamorphic

import android.content.Context
import android.content.Intent
import com.talnolin.toolbox.base.BaseActivity

// Anamorphic camera: de-squeezed OpenCV preview with a guide grid, preview sizes and stills.
class AnamorphicActivity : BaseActivity() {

    companion object Starter {
        fun start(context: Context) {
            context.startActivity(Intent(context, AnamorphicActivity::class.java))
        }
    }
}
