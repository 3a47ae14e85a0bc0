/*
 * Shows long-read pages in a RecyclerView, one item per page, rendered either as HTML in a WebView
 * or as Markdown in a nested RecyclerView. Each holder reports actions to a holder-level callback.
 * The adapter wraps that callback to look up the page model by the holder's current position
 * before calling the outer listener. Progress comes from the scroll listeners, NextPage from the
 * button, and Image from taps on images in either format.
 */
package com.elberex.learningprograms.screens.longread2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.dp
import com.elberex.core.loadDataWithBaseURL
import com.elberex.core.app.BaseApp
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.links.LinkHandler
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexMarkdownAdapter
import com.elberex.core.view.webview.ScrollableWebView
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.model.LongReadPageModel
import io.noties.markwon.recycler.MarkwonAdapter

/**
 * listener receives the page model, the action and the adapter position at the moment the action
 * fires.
 */
class LongReadPagesAdapter(
        private val webAssetProvider: WebViewAssetLoaderProvider,
        val listener: (item: LongReadPageModel, action: Action, position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Actions a page can report: moving to the next page, a new reading progress, or a tapped
     * image URL.
     */
    sealed class Action {
        class NextPage(val page: Int) : Action()
        class Progress(val page: Int, val progress: Float) : Action()
        class Image(val url: String) : Action()
    }

    /**
     * Backing list read by position in every callback; setItems replaces it wholesale.
     */
    val items = mutableListOf<LongReadPageModel>()

    /**
     * An unknown view type throws an IllegalStateException through error().
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TypeHtml -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_longread2_page, parent, false)
                // The callback looks up the item by the holder's current position when an action
                // fires, not the bind-time position, so it follows reordering; an action fired
                // while the holder has no position is dropped.
                LongReadPageHolder(view, webAssetProvider) { holder, action ->
                    items.getOrNull(holder.absoluteAdapterPosition)?.let { listener.invoke(it, action, holder.absoluteAdapterPosition) }
                }
            }
            TypeMarkdown -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_markdown_longread_page, parent, false)
                MarkdownLongReadPageHolder(view) { holder, action ->
                    items.getOrNull(holder.absoluteAdapterPosition)?.let { listener.invoke(it, action, holder.absoluteAdapterPosition) }
                }
            }
            else -> error("unknown holder type $viewType")
        }
    }

    /**
     * Dispatches on holder class; the view type chosen in getItemViewType decides which holder was
     * created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val page = items[position]
        when (holder) {
            is LongReadPageHolder -> holder.bind(page)
            is MarkdownLongReadPageHolder -> holder.bind(page)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The page model's type picks the holder: Html goes to the WebView holder and Markdown to the
     * nested RecyclerView holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            LongReadPageModel.Type.Html -> TypeHtml
            LongReadPageModel.Type.Markdown -> TypeMarkdown
        }
    }

    /**
     * Clears and refills the list, then rebinds every item, since no per-item diff is computed.
     */
    fun setItems(items: List<LongReadPageModel>) {
        this.items.clear()
        this.items += items
        notifyDataSetChanged()
    }

    /**
     * Holder for HTML pages; its WebView, button, density and webViewForLinks are public because
     * the scroll listener and chrome client read or set them.
     */
    class LongReadPageHolder(
            view: View,
            private val webAssetProvider: WebViewAssetLoaderProvider,
            val listener: (holder: LongReadPageHolder, action: Action) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        val content = view.findViewById<ScrollableWebView>(R.id.content)
        val button = view.findViewById<ElberexButtonView>(R.id.button)
        private val buttonDescription = view.findViewById<TextView>(R.id.button_description)
        /**
         * Used by LongReadPageScrollListener to convert CSS pixels to view pixels.
         */
        val density = itemView.resources.displayMetrics.density
        val linkHandler: LinkHandler = BaseApp.getApplication().getAssembly().getInstance(LinkHandler::class.java)
        /**
         * Off-screen window for links that request a new window; LongReadPageChromeClient creates
         * it on first use and keeps it here.
         */
        var webViewForLinks: WebView? = null

        private val onScrollListener = LongReadPageScrollListener(this)

        init {
            // JavaScript must stay on because the image-tap hook injected in bind calls the
            // elberexImagePreview interface from script.
            content.settings.javaScriptEnabled = true
            content.settings.domStorageEnabled = true
            content.settings.textZoom = 100
            content.settings.builtInZoomControls = false
            content.settings.displayZoomControls = false
            content.settings.setSupportZoom(false)
            // Without multiple-window support, WebView would not call onCreateWindow on the chrome
            // client.
            content.settings.setSupportMultipleWindows(true)
            // The full-screen container is the activity's content root, so the holder's context
            // has to be an Activity or this cast throws.
            content.webChromeClient = LongReadPageChromeClient(
                    this,
                    (view.context as Activity).findViewById(android.R.id.content),
                    content
            )
            content.webViewClient = object : WebViewClient() {
                override fun shouldInterceptRequest(
                        view: WebView,
                        request: WebResourceRequest
                ): WebResourceResponse? {
                    // Local assets are served by the asset loader first; a null result falls
                    // through to the default loading.
                    return webAssetProvider.assetLoader.shouldInterceptRequest(request.url)
                            ?: super.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    // The link handler's result is returned as is, so true stops the WebView from
                    // navigating to the URL itself.
                    return linkHandler.handle(url)
                }
            }
            // Recomputes progress when the page is attached again, since a recycled or re-attached
            // page may already be scrolled or measured.
            content.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    onScrollListener.onScrollChanged(content, content.scrollX, content.scrollY)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
            content.setOnScrollChangeListener(onScrollListener)
            // This name must match the object used in the onClick that bind injects into each
            // image tag.
            content.addJavascriptInterface(ImagePreviewWebInterface(this), "elberexImagePreview")
            // The button sends the holder's current position, not the one from bind time.
            button.setOnClickListener { listener.invoke(this, Action.NextPage(absoluteAdapterPosition)) }
        }

        fun bind(item: LongReadPageModel) {
            // Prepends the title as a heading padded by 4 dp converted to pixels, and adds an
            // onClick to every "<img" substring. Each tapped image then passes its src to the
            // JavaScript interface.
            content.loadDataWithBaseURL(
                    "<h1 style=\"padding: 0 ${itemView.context.dp(4)}px;\">" +
                            item.title +
                            "</h1>" +
                            item.content.replace("<img", "<img onClick={elberexImagePreview.onImageClick(this.src);}")
            )
            // A null nextPage means this is the last page, so the button shows the finish label
            // and the description is hidden.
            buttonDescription.text = item.nextPage
            if (item.nextPage == null) {
                button.setText(R.string.common_finish_button)
                buttonDescription.isGone = true
            } else {
                button.setText(R.string.common_next_page_button)
                buttonDescription.isVisible = true
            }
            // The saved progress decides the initial state; the scroll listener can still enable
            // the button later.
            button.isEnabled = item.progress >= 1f
        }

        fun onImageClick(url: String) {
            listener(this, Action.Image(url))
        }

        /**
         * WebView calls JavaScript interface methods off the main thread, so the call is posted to
         * itemView before touching the holder's listener.
         */
        class ImagePreviewWebInterface(val holder: LongReadPageHolder) {
            @JavascriptInterface
            fun onImageClick(url: String) {
                holder.itemView.post {
                    holder.onImageClick(url)
                }
            }
        }
    }

    /**
     * Holder for Markdown pages; it renders through a MarkwonAdapter in a nested RecyclerView and
     * acts as that adapter's image click listener.
     */
    class MarkdownLongReadPageHolder(
            view: View,
            val listener: (holder: MarkdownLongReadPageHolder, action: Action) -> Unit
    ) : RecyclerView.ViewHolder(view), ElberexMarkdownAdapter.OnImageClickListener {
        /**
         * Passing this routes image taps from the markdown items to onImageClick below.
         */
        private val adapter: MarkwonAdapter = ElberexMarkdownAdapter(this)

        val content = view.findViewById<RecyclerView>(R.id.content)
        val button = view.findViewById<ElberexButtonView>(R.id.button)
        private val buttonDescription = view.findViewById<TextView>(R.id.button_description)
        private val markdownFormatter: MarkdownFormatter =
                BaseApp.getApplication().getAssembly().getInstance(MarkdownFormatter::class.java)

        private val onScrollListener = MarkdownLongReadPageScrollListener(this)

        init {
            content.adapter = adapter
            content.layoutManager = LinearLayoutManager(itemView.context)
            // Recomputes progress on attach, as the HTML holder does.
            content.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    onScrollListener.onScrollStateChanged(content, content.scrollState)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
            content.addOnScrollListener(onScrollListener)
            button.setOnClickListener { listener.invoke(this, Action.NextPage(absoluteAdapterPosition)) }
        }

        fun bind(item: LongReadPageModel) {
            buttonDescription.text = item.nextPage
            if (item.nextPage == null) {
                button.setText(R.string.common_finish_button)
                buttonDescription.isGone = true
            } else {
                button.setText(R.string.common_next_page_button)
                buttonDescription.isVisible = true
            }
            button.isEnabled = item.progress >= 1f
            // The title becomes a level-one Markdown heading, followed by a blank line and the
            // page content.
            adapter.setMarkdown(markdownFormatter.markdown, "# ${item.title} #\n\n${item.content}")
            adapter.notifyDataSetChanged()
            // Computes progress right after binding; if the nested list is not laid out yet, its
            // scroll range is 0 and the listener retries.
            onScrollListener.onScrollStateChanged(content, content.scrollState)
        }

        override fun onImageClick(url: String) {
            listener.invoke(this, Action.Image(url))
        }
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val TypeHtml = 0
        private const val TypeMarkdown = 1
    }
}
