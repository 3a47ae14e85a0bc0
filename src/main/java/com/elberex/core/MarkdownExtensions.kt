/*
 * Formats a TextView's text as markdown through the app's MarkdownFormatter and can report taps on
 * links.
 */
package com.elberex.core

import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.utils.markdown.MarkdownFormatter

/**
 * Shows [descriptionText] as markdown (the app's theme; links open in-app where they can); a null text shows
 * nothing. [onLinkClick] is told when a link in it is tapped.
 */
fun TextView.toMarkDown(descriptionText: String?, onLinkClick: (() -> Unit)? = null) {
    val formatter = BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)
    // A null text is formatted as an empty string.
    formatter.withTextView(this, descriptionText.orEmpty())
    // A link listener is added only when a callback is given.
    if (onLinkClick != null) formatter.addLinkListener(this) { onLinkClick() }
}
