package com.elberex.core.view.webview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Lets a web page's video go full screen: its view covers [parent] until the page leaves full screen. */
class FullScreenChromeClient(private val parent: ViewGroup, private val webView: WebView) : WebChromeClient() {
    private var customView: View? = null
    private var callback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        customView?.let { onHideCustomView() }
        customView = view
        this.callback = callback
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.visibility = View.INVISIBLE
    }

    override fun onHideCustomView() {
        customView?.let(parent::removeView)
        customView = null
        callback?.onCustomViewHidden()
        callback = null
        webView.visibility = View.VISIBLE
    }
}
