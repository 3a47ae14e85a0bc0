// Stand-in for com.omadahealth.github:swipyrefreshlayout (not served by Maven Central): a plain
// frame around the list that holds the refreshing flag, the pull direction and the listener. It
// draws no spinner and does not track the pull gesture; a refresh starts through [refresh].
package com.omadahealth.github.swipyrefreshlayout.library

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SwipyRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    fun interface OnRefreshListener {
        fun onRefresh(direction: SwipyRefreshLayoutDirection)
    }

    private var listener: OnRefreshListener? = null

    /**
     * Setting this only stores the flag in this stub, whereas the library's setter shows or hides
     * its refresh spinner.
     */
    var isRefreshing: Boolean = false

    var direction: SwipyRefreshLayoutDirection = SwipyRefreshLayoutDirection.TOP

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        this.listener = listener
    }

    /** What the finished pull gesture does: shows refreshing and tells the listener. */
    fun refresh() {
        if (!isEnabled) return
        isRefreshing = true
        listener?.onRefresh(direction)
    }

    /** The spinner's colours (no spinner is drawn here). */
    fun setColorSchemeColors(vararg colors: Int) {
        colorScheme = colors
    }

    /** The spinner's colours, as colour resources. */
    fun setColorSchemeResources(vararg colorIds: Int) {
        colorScheme = colorIds.map { context.getColor(it) }.toIntArray()
    }

    private var colorScheme: IntArray = IntArray(0)
}
