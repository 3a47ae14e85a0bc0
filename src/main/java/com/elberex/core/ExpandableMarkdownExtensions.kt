/*
 * Formats a text as markdown with the app's MarkdownFormatter and sets the result on an
 * ExpandableTextView.
 */
package com.elberex.core

import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.utils.markdown.MarkdownFormatter

/** Shows [text] as markdown (the app's theme) in this expandable text; a null text shows nothing. */
fun ExpandableTextView.toMarkDown(text: String?) {
    // The formatter is fetched from the assembly on every call; a null text is formatted as an
    // empty string.
    setText(BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java).format(text.orEmpty()))
}
