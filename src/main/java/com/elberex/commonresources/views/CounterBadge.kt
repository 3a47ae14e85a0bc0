/*
 * Shows a count as text and caps it. Counts up to MAX are shown as they are, and higher ones as
 * MAX followed by a plus sign.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A small badge with a count of new items ("99+" above 99). */
class CounterBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setCount(count: Int) {
        // A count of 99 shows "99" and 150 shows "99+"; zero and negative counts are shown
        // unchanged.
        text = if (count > MAX) "$MAX+" else count.toString()
    }

    private companion object {
        const val MAX = 99
    }
}
