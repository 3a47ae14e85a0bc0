/*
 * Turns the page WebView's scroll position into a 0..1 reading progress. It reports that progress
 * through the holder's listener as a Progress action and enables the holder's button once the end
 * is reached. While the content height is still zero, it retries every 100 ms.
 */
package com.elberex.learningprograms.screens.longread2

import com.elberex.core.view.webview.ScrollableWebView

class LongReadPageScrollListener(
        private val holder: LongReadPagesAdapter.LongReadPageHolder
) : ScrollableWebView.OnScrollChangeListener {
    override fun onScrollChanged(
            scrollableWebView: ScrollableWebView,
            scrollX: Int,
            scrollY: Int
    ) {
        // contentHeight is in CSS pixels; it is scaled by scaleY here and by density below to get
        // view pixels.
        val height = holder.content.contentHeight * holder.content.scaleY
        if (height > 0) {
            val contentHeightPx = height * holder.density
            // Scrollable distance is content pixels minus the view height minus a 2 dp margin,
            // e.g. contentHeight 1000, density 2, view height 800 gives 2000 - 800 - 4 = 1196.
            val height = (contentHeightPx - holder.content.height - holder.density * 2).toInt()
            val progress = if (height <= 0) {
                1f
            } else {
                minOf(holder.content.scrollY.toFloat() / height, 1f)
            }.let { if (it > .95f) 1f else it }
            holder.listener(holder, LongReadPagesAdapter.Action.Progress(holder.absoluteAdapterPosition, progress))
            // The button is latched: once enabled, scrolling back up never disables it.
            holder.button.isEnabled = holder.button.isEnabled || progress >= 1f
        } else {
            // Page content is not measured yet, try again shortly
            holder.content.postDelayed({ onScrollChanged(scrollableWebView, scrollX, scrollY) }, 100L)
        }
    }
}
