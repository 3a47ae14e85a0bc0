/*
 * Hosts the view that WebView hands over for full-screen playback. onShowCustomView adds it to the
 * container and hides the web view, and onHideCustomView undoes both and then notifies WebView
 * through the stored callback. customView and customViewCallback are shared by the two methods and
 * are set and cleared together.
 */
package com.elberex.core.view.webview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Lets a page's video go full screen: the video's view is laid over [fullScreenContainer] while
 * [content] is hidden, and taken off again when the page leaves full screen.
 */
open class FullScreenChromeClient(
    private val fullScreenContainer: ViewGroup,
    protected val content: WebView
) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // a second full-screen request replaces the first one
        onHideCustomView()
        customView = view
        customViewCallback = callback
        fullScreenContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // INVISIBLE rather than GONE, so the web view keeps its place in the layout.
        content.visibility = View.INVISIBLE
    }

    override fun onHideCustomView() {
        // With no view shown this returns at once, which lets onShowCustomView call it before
        // every show.
        val view = customView ?: return
        fullScreenContainer.removeView(view)
        content.visibility = View.VISIBLE
        customView = null
        // The callback is told only after the view is removed and the page is visible again.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }
}
