/*
 * Keeps the link text on the span and routes taps through a Markwon LinkResolver.
 */
package com.elberex.core.utils.markdown.spans

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import io.noties.markwon.LinkResolver

/** A link in the accent colour; a tap goes to [resolver] instead of straight to a browser. */
class ElberexLinkSpan(
    private val theme: ElberexMarkwonTheme,
    val link: String,
    private val resolver: LinkResolver,
) : URLSpan(link) {
    /**
     * Replaces URLSpan's default of opening the URL itself.
     */
    override fun onClick(widget: View) = resolver.resolve(widget, link)

    /**
     * super is not called, so only the theme's colour and the removed underline apply.
     */
    override fun updateDrawState(paint: TextPaint) = theme.applyLinkStyle(paint)
}
