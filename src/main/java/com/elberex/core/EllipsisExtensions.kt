/*
 * Tells whether a TextView's laid-out text is cut short, either by an ellipsis on any line or by
 * having more lines than maxLines.
 */
package com.elberex.core

import android.widget.TextView

/** Whether the laid-out text is cut short (an ellipsis, or more lines than maxLines); false before layout. */
fun TextView.isEllipsized(): Boolean {
    val layout = layout ?: return false
    return lineCount > maxLines || (0 until layout.lineCount).any { layout.getEllipsisCount(it) > 0 }
}
