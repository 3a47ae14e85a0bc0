/*
 * Stops touch scrolling by answering false to touch events while disabled; the list's own scroll
 * methods are not touched.
 */
package com.elberex.certification.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** A list whose scrolling by touch can be turned off ([setScrollEnabled]); code may still scroll it. */
class LimitedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Returning false here while disabled leaves touches to the rows instead of the list taking
     * them for a scroll.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = scrollEnabled && super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean = scrollEnabled && super.onTouchEvent(e)
}
