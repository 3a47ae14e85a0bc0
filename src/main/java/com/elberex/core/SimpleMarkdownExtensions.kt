/*
 * Renders Markdown into a TextView with Markwon, keeping only its characters.
 */
package com.elberex.core

import android.widget.TextView
import io.noties.markwon.Markwon

/** Shows [markdown] as plain styled text: links show their text and do not react to taps. */
fun TextView.toSimpleMarkDown(markdown: String?) {
    // toString drops the spans, which is why links cannot be tapped; null renders as empty text.
    text = Markwon.create(context).toMarkdown(markdown.orEmpty()).toString()
}
