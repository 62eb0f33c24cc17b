/*
 * Shows an about screen with a version label and two entries that open the terms and privacy pages
 * in WebNavigator.
 */
package com.talnolin.toolbox.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.common.base.utils.WebNavigator
import com.talnolin.toolbox.R
import com.talnolin.toolbox.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_about.*

/**
 * 关于界面
 */
class AboutActivity : BaseActivity2() {
    companion object {
        /**
         * Launches the screen from any Activity without extras.
         */
        fun start(activity: Activity) = activity.startActivity(Intent(activity, AboutActivity::class.java))
    }

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun init() {
        // The version text is a fixed literal rather than read from the package.
        tv_about_version.text = "2.2.1"
        about_terms.setOnClickListener(TermsClickListener)
        about_privacy.setOnClickListener(PrivacyClickListener)
    }

    // Stateless singleton, so one instance is shared by every AboutActivity.
    private object TermsClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            WebNavigator.openUrl("https://api.toolbox-app.example/other/terms.html")
        }
    }

    private object PrivacyClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            WebNavigator.openUrl("https://api.toolbox-app.example/other/privacy.html")
        }
    }
}
