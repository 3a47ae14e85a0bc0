/*
 * Lets a long-read page's WebView open links that ask for a new window, by handing WebView one
 * off-screen WebView stored on the page holder. That WebView is made on the first request, with
 * its client from temporalWebWindowClient(holder), and is reused for later requests.
 */
package com.elberex.learningprograms.screens.longread2

import android.os.Message
import android.view.ViewGroup
import android.webkit.WebView
import com.elberex.core.view.webview.FullScreenChromeClient
import com.elberex.core.view.webview.ScrollableWebView

class LongReadPageChromeClient(
        private val holder: LongReadPagesAdapter.LongReadPageHolder,
        fullScreenContainer: ViewGroup,
        content: ScrollableWebView
) : FullScreenChromeClient(fullScreenContainer, content) {

    override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
    ): Boolean {
        // A null message means there is nothing to deliver the window to, so false reports that no
        // window was created.
        return if (resultMsg != null) {
            // Pages requesting a new window are routed into a single reusable off-screen WebView
            if (holder.webViewForLinks == null) {
                val window = WebView(content.context)
                window.webViewClient = temporalWebWindowClient(holder)
                holder.webViewForLinks = window
            }
            val window = holder.webViewForLinks
            if (window != null) {
                // WebView's onCreateWindow message carries a WebViewTransport; setting its webView
                // and then sending the message completes the handoff to the new window.
                val data = resultMsg.obj as WebView.WebViewTransport
                data.webView = window
                resultMsg.sendToTarget()
            }
            true
        } else {
            false
        }
    }
}
