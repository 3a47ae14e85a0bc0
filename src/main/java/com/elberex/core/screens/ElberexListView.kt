/*
 * Keeps track of whether a load was started by pull-to-refresh. onRefresh sets bySwipe before the
 * load begins, and onDataLoaded clears it only after the superclass has handled the data, so
 * subclasses can read it during that handling.
 */
package com.elberex.core.screens

import androidx.recyclerview.widget.RecyclerView
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.types.base.presenter.Presenter

/**
 * An [AndroidListView] whose pull-to-refresh can be paused (while a horizontal row scrolls) and
 * that knows whether the data being loaded was asked for by a pull ([bySwipe]), so it can keep the
 * list on screen instead of a placeholder.
 */
abstract class ElberexListView<PRESENTER : Presenter<*, *, *, *>, ADAPTER : RecyclerView.Adapter<*>> :
    AndroidListView<PRESENTER, ADAPTER>() {

    protected var bySwipe: Boolean = false

    override fun onRefresh() {
        bySwipe = true
        super.onRefresh()
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        bySwipe = false
    }

    /** A horizontal row began to scroll: the pull-to-refresh pauses until it ends ([onFinishScroll]). */
    open fun onStartScrolling() = disableRefresh()

    open fun onFinishScroll() = enableRefresh()

    fun enableRefresh() {
        // Re-enabling follows isSwipeEnabled, so a list whose swipe is switched off stays off
        // after a scroll ends.
        refreshLayout?.isEnabled = isSwipeEnabled()
    }

    fun disableRefresh() {
        refreshLayout?.isEnabled = false
    }

    /** Redraws the row at [position]. */
    open fun refreshItem(position: Int) {
        adapter.notifyItemChanged(position)
    }
}
