/*
 * Wraps a second MarkwonAdapter, built with createTextViewIsRoot on item_markdown_block, and
 * forwards parsing, counts, view types, ids and holder creation to it. Its only work of its own
 * comes after binding, when it turns each image span in a row's text into a tappable span.
 */
package com.elberex.core.view

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.R
import io.noties.markwon.Markwon
import io.noties.markwon.image.AsyncDrawableSpan
import io.noties.markwon.recycler.MarkwonAdapter
import org.commonmark.node.Node

/**
 * A Markdown text as a list, a block (paragraph, heading, list...) a row; a tap on one of its
 * images goes to [listener] with the image's url.
 */
open class ElberexMarkdownAdapter(private val listener: OnImageClickListener) : MarkwonAdapter() {

    interface OnImageClickListener {
        fun onImageClick(url: String)
    }

    private val blocks: MarkwonAdapter = createTextViewIsRoot(R.layout.item_markdown_block)

    init {
        // Ids come from the inner adapter through getItemId, so RecyclerView can keep rows apart
        // across updates.
        setHasStableIds(true)
    }

    override fun setMarkdown(markwon: Markwon, markdown: String) = blocks.setMarkdown(markwon, markdown)

    override fun setParsedMarkdown(markwon: Markwon, document: Node) = blocks.setParsedMarkdown(markwon, document)

    override fun setParsedMarkdown(markwon: Markwon, nodes: List<Node>) = blocks.setParsedMarkdown(markwon, nodes)

    override fun getNodeViewType(node: Class<out Node>): Int = blocks.getNodeViewType(node)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = blocks.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        blocks.onBindViewHolder(holder, position)
        (holder.itemView as? TextView)?.let(::bindImageClicks)
    }

    override fun getItemCount(): Int = blocks.itemCount

    override fun getItemViewType(position: Int): Int = blocks.getItemViewType(position)

    override fun getItemId(position: Int): Long = blocks.getItemId(position)

    private fun bindImageClicks(text: TextView) {
        // Rows whose text is not a Spannable cannot take extra spans, so they are left as they
        // are.
        val spannable = text.text as? Spannable ?: return
        val images = spannable.getSpans(0, spannable.length, AsyncDrawableSpan::class.java)
        if (images.isEmpty()) return
        images.forEach { image ->
            val url = image.drawable.destination
            // The ClickableSpan covers exactly the range of the image span, so a tap anywhere on
            // the picture fires it.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = listener.onImageClick(url)
            }, spannable.getSpanStart(image), spannable.getSpanEnd(image), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod the TextView would not route touches to ClickableSpans, and
        // taps would do nothing. Rows without images never reach this line and keep their own
        // movement method.
        text.movementMethod = LinkMovementMethod.getInstance()
    }
}
