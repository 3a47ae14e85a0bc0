/*
 * A FrameLayout that hosts one RewindView, added in init, and passes setIcon on to that view's
 * icon property.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The rewind or skip mark over a video: a [RewindView] whose triangles show [setIcon]. */
class RewindInfinityView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val rewind = RewindView(context, null)

    init {
        addView(rewind)
    }

    fun setIcon(icon: Int) {
        rewind.icon = icon
    }
}
