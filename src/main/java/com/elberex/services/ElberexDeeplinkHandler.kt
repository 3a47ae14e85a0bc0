/*
 * Renders HTML text into a TextView and sends every link's click to the app's OpenLinkAction. Each
 * parsed URLSpan is replaced over the same range by one that overrides onClick. LinkMovementMethod
 * is set last so that taps reach those spans.
 */
package com.elberex.services

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.elberex.core.app.BaseApp
import com.elberex.core.app.OpenLinkAction
import com.elberex.core.utils.DeepLinkHandler

class ElberexDeeplinkHandler : DeepLinkHandler {
    override fun handle(textView: TextView, text: String) {
        val spanned = SpannableStringBuilder(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
        spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { span ->
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)
            // The old span is removed before the new one is set at the same start and end, so each
            // link range carries only the replacing span.
            spanned.removeSpan(span)
            spanned.setSpan(object : URLSpan(span.url) {
                override fun onClick(widget: View) {
                    // The action is looked up from the application's assembly on each click, not
                    // when the text is set; url is the replacing span's own, copied from the old
                    // span.
                    BaseApp.getApplication().assembly.getInstance(OpenLinkAction::class.java).open(url)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spanned
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
