/*
 * Builds one Markwon renderer whose plugin maps block quotes, headings, links, paragraphs and list
 * items to themed custom spans, and renders markdown either straight into a TextView or to a
 * Spanned. The theme is built once in init from the injected context and is read by every span the
 * factories create. The Markwon instance is built on first use, and its span factories reuse that
 * theme and a single link resolver. Link taps go through that resolver to the injected open-link
 * action, and views can register extra link listeners on it.
 */
package com.elberex.core.utils.markdown

import android.content.Context
import android.text.Spanned
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.core.R
import com.elberex.core.color
import com.elberex.core.dp
import com.elberex.core.lazyInject
import com.elberex.core.sp
import com.elberex.core.app.OpenLinkAction
import com.elberex.core.utils.markdown.spans.ElberexBlockQuoteSpan
import com.elberex.core.utils.markdown.spans.ElberexHeadingSpan
import com.elberex.core.utils.markdown.spans.ElberexLinkSpan
import com.elberex.core.utils.markdown.spans.ElberexListItemSpanFactory
import com.elberex.core.utils.markdown.spans.ElberexMarkwonTheme
import com.elberex.core.utils.markdown.spans.ElberexTextSpan

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.CoreProps

import javax.inject.Singleton

import org.commonmark.node.BlockQuote
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak

@Singleton
class MarkdownFormatter {

    private val context: Context by lazyInject()
    private val linkHandler: OpenLinkAction by lazyInject()
    /**
     * Built on first access, so configure runs after init has set theme; the factory lambdas read
     * theme and linkResolver each time a span is created.
     */
    private val markdownInstance: Markwon by lazy {
        val builder = Markwon.builder(context)
        configure(builder)
        builder.build()
    }
    /**
     * linkHandler is read only when a link is opened, not when the resolver is created.
     */
    private val linkResolver: ElberexLinkResolver = ElberexLinkResolver { linkHandler.open(it) }
    private val theme: ElberexMarkwonTheme

    /**
     * The init block reads context, so the injected context must be available as soon as the
     * formatter is constructed.
     */
    init {
        theme = ElberexMarkwonTheme.ElberexBuilder(context)
            .accentColor(color(context, R.color.primary))
            .blockListNumberTextColor(color(context, R.color.headline_text_light))
            .blockListNumberTextSize(sp(context, 10f))
            .blockQuoteDrawable(ContextCompat.getDrawable(context, R.drawable.ic_markdown_block_quote))
            .blockQuoteMargin(dp(context, 16))
            .blockQuoteTextSize(sp(context, 16f))
            .blockListDrawable(ContextCompat.getDrawable(context, R.drawable.ic_markdown_block_list))
            .blockListNumberDrawable(ContextCompat.getDrawable(context, R.drawable.ic_markdown_block_list_number))
            .blockListMargin(dp(context, 30))
            .blockListSpace(dp(context, 16))
            .h1Size(sp(context, 20f))
            .h2Size(sp(context, 16f))
            .h3Size(sp(context, 16f))
            .build()
    }

    private fun configure(builder: Markwon.Builder) {
        builder.usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureVisitor(builder: MarkwonVisitor.Builder) {
                super.configureVisitor(builder)
                // Soft and hard breaks both force a new line, so a single newline in the source
                // shows as a line break instead of a space.
                builder.on(SoftLineBreak::class.java) { visitor, _ ->
                    visitor.forceNewLine()
                }.on(HardLineBreak::class.java) { visitor, _ ->
                    visitor.forceNewLine()
                }
            }

            override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
                super.configureSpansFactory(builder)
                builder.setFactory(BlockQuote::class.java) { _, _ ->
                    ElberexBlockQuoteSpan(theme = theme)
                }
                // require throws if the heading node carries no level property.
                builder.setFactory(Heading::class.java) { _, props ->
                    ElberexHeadingSpan(theme = theme,
                        level = CoreProps.HEADING_LEVEL.require(props)
                    )
                }
                // Every link span shares this one resolver, so listeners added through
                // addLinkListener are seen by all links this instance renders.
                builder.setFactory(Link::class.java) { _, props ->
                    ElberexLinkSpan(
                        theme = theme,
                        link = CoreProps.LINK_DESTINATION.require(props),
                        resolver = linkResolver
                    )
                }
                builder.setFactory(Paragraph::class.java) { _, _ ->
                    ElberexTextSpan(theme = theme)
                }
                // List items take a factory object rather than a lambda, leaving the choice of
                // list span to that factory.
                builder.setFactory(ListItem::class.java, ElberexListItemSpanFactory(theme))
            }
        })
    }

    /**
     * Parses the text and sets the rendered result on the given TextView.
     */
    fun withTextView(textView: TextView, text: String) =
        markdownInstance.setMarkdown(textView, text)

    /**
     * Renders to a Spanned without touching any view, e.g. for text that is set elsewhere.
     */
    fun format(text: String): Spanned = markdownInstance.toMarkdown(text)

    val markdown: Markwon get() = markdownInstance

    fun addLinkListener(widget: View, listener: ElberexLinkResolver.LinkListener) =
        linkResolver.addLinkListener(widget, listener)

}
