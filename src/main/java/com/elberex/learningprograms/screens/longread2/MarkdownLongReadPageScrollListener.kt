/*
 * Computes a Markdown page's reading progress when its RecyclerView's scroll state changes: scroll
 * offset plus visible extent over total range, capped at 1. It reports the result as a Progress
 * action and latches the button on at 1. While the range is 0, it retries every 100 ms.
 */
package com.elberex.learningprograms.screens.longread2

import androidx.recyclerview.widget.RecyclerView

class MarkdownLongReadPageScrollListener(
        private val holder: LongReadPagesAdapter.MarkdownLongReadPageHolder
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val height = holder.content.computeVerticalScrollRange()
        if (height > 0) {
            // Example: offset 600, extent 400, range 1000 gives 1.0, so a page that fits on screen
            // counts as read at once.
            val progress = minOf(
                    (recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent()) /
                            height.toFloat(), 1f
            )
            holder.listener(holder, LongReadPagesAdapter.Action.Progress(holder.absoluteAdapterPosition, progress))
            holder.button.isEnabled = holder.button.isEnabled || progress >= 1f
        } else {
            holder.content.postDelayed({ onScrollStateChanged(recyclerView, newState) }, 100L)
        }
    }
}
