package com.talnolin.toolbox

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talnolin.toolbox.base.BaseActivity

/**
 * Web page screen of the route /foundation/h5; loads the URL passed as router_param_url.
 */
class H5Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("router_param_url") ?: "")
    }
}
