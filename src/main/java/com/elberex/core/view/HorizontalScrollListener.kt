/*
 * Maps RecyclerView scroll states to two callbacks: DRAGGING to onStartScrolling and IDLE to
 * onFinishScroll. SETTLING after a fling reports nothing, so the finish call comes only once the
 * list has fully stopped.
 */
package com.elberex.core.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells [listener] when the user starts dragging a horizontal list and when it comes to rest, so
 * the screen can hold back its own vertical gestures (pull to refresh) meanwhile.
 */
class HorizontalScrollListener(private val listener: ScrollEventListener) : RecyclerView.OnScrollListener() {

    interface ScrollEventListener {
        fun onStartScrolling()
        fun onFinishScroll()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> listener.onStartScrolling()
            RecyclerView.SCROLL_STATE_IDLE -> listener.onFinishScroll()
        }
    }
}
