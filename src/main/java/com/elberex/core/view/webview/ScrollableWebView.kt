/*
 * Passes every content scroll of the web view to one registered listener, giving the new
 * horizontal and vertical offsets in pixels.
 */
package com.elberex.core.view.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** A web view that tells its [OnScrollChangeListener] where its content is scrolled to. */
open class ScrollableWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    interface OnScrollChangeListener {
        fun onScrollChanged(scrollableWebView: ScrollableWebView, scrollX: Int, scrollY: Int)
    }

    private var scrollListener: OnScrollChangeListener? = null

    /**
     * Only one listener is held: a new one replaces the old, and null stops the reports.
     */
    fun setOnScrollChangeListener(listener: OnScrollChangeListener?) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The base class handles the scroll first, and the old offsets are not passed on.
        scrollListener?.onScrollChanged(this, l, t)
    }
}
