/*
 * Turns text with links marked by double brackets into clickable text. The markers are stripped
 * into a plain string, the position of each link is recorded, and each range is given a span that
 * runs the same callback.
 */
package com.elberex.core

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

private const val LINK_START = "[["
private const val LINK_END = "]]"

/** Marks this text as a link inside a text given to [setDeeplinkText]. */
fun String.makeLinkString(): String = "$LINK_START$this$LINK_END"

/**
 * Shows [text] with its marked links (see [makeLinkString]) clickable; a click on one runs
 * [onLinkClick].
 */
fun TextView.setDeeplinkText(text: String, onLinkClick: () -> Unit) {
    val plain = StringBuilder()
    val links = mutableListOf<IntRange>()
    var rest = text
    while (true) {
        val start = rest.indexOf(LINK_START)
        // The end marker is searched for only after the start marker, so "]]" before "[[" is not
        // taken as a link end.
        val end = rest.indexOf(LINK_END, start + LINK_START.length)
        // A start marker with no matching end is left in the text as it is.
        if (start < 0 || end < 0) break
        plain.append(rest, 0, start)
        val linkStart = plain.length
        plain.append(rest, start + LINK_START.length, end)
        // For "Read [[terms]] now" the plain text is "Read terms now" and the recorded range is 5
        // until 10.
        links += linkStart until plain.length
        // Searching goes on in the rest of the text after the end marker, so several links are
        // found in order.
        rest = rest.substring(end + LINK_END.length)
    }
    plain.append(rest)
    val spannable = SpannableString(plain)
    links.forEach { range ->
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onLinkClick()
        }, range.first, range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.text = spannable
    // Without LinkMovementMethod the clickable spans would not react to taps.
    movementMethod = LinkMovementMethod.getInstance()
}
