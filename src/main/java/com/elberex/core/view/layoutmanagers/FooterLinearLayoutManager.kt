package com.elberex.core.view.layoutmanagers

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose last row (its footer, e.g. a button) sits at the bottom of the list when
 * the rows are shorter than the list, and right after them otherwise.
 */
class FooterLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        val footer: View = findViewByPosition(itemCount - 1) ?: return
        if (findFirstVisibleItemPosition() != 0) return
        val gap = height - paddingBottom - getDecoratedBottom(footer)
        if (gap > 0) footer.offsetTopAndBottom(gap)
    }
}
