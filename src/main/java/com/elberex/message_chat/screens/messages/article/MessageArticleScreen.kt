/*
 * Shows a single message in full, driven by a view model flow of Loading, Error and Success
 * results. The screen switches between a loading overlay, an empty stub, a WebView for HTML
 * articles and a markdown block with an optional image. onResume asks the view model to load the
 * message whose id came in Arguments. The collector started in onCreate then redraws the like and
 * comment counters, their click handlers and the share menu item on each Success. Liking and
 * opening comments both check network state first and show a no-network message when offline.
 * onDestroy blanks the WebView.
 */
package com.elberex.message_chat.screens.messages.article

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.color
import com.elberex.core.gone
import com.elberex.core.loadDataWithBaseURL
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.webview.FullScreenChromeClient
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.R
import com.elberex.message_chat.data.model.MessageModel
import com.elberex.screens.ScreenArguments

import java.net.UnknownHostException

import kotlinx.coroutines.launch

internal class MessageArticleScreen : ElberexScreen(), ContentScreen {

    /**
     * The services are fetched from the application's assembly when the screen object is
     * constructed, so BaseApp.application must already be set up by then.
     */
    private val networkStateProvider: NetworkStateProvider =
        BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)
    private val analyticService: MessagesAnalyticService =
        BaseApp.application.assembly.getInstance(MessagesAnalyticService::class.java)
    private val hapticsService = BaseApp.application.assembly.getInstance(HapticsService::class.java)
    /**
     * Lazily created view model; its articleFlow decides every visible state of the screen, and
     * request, requestLike and onShareClick are the calls sent back to it.
     */
    private val viewModel by viewModels<MessageArticleViewModel>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_message_article, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        // Every view is looked up once here and captured by the collector and click lambdas below,
        // so screen_message_article must contain all of these ids.
        val markDownLayout: View = root.findViewById(R.id.markdown_layout)
        val markDown: TextView = root.findViewById(R.id.markdown_view)
        val webView: WebView = root.findViewById(R.id.web_view)
        val likes: TextView = root.findViewById(R.id.likes)
        val comments: TextView = root.findViewById(R.id.comments)
        val emptyStub: View = root.findViewById(R.id.empty_stub)
        val support: View = root.findViewById(R.id.support)
        val image: ImageView = root.findViewById(R.id.image_markdown)
        val loading: View = root.findViewById(R.id.loading)
        val toolbar: ElberexToolbar = root.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        toolbar.inflateMenu(R.menu.menu_messages_details)
        val shareAction: MenuItem? = toolbar.menu.findItem(R.id.share)
        // The share item stays hidden until a Success result gives it a message id; findItem
        // returns null when the menu lacks the item, hence the safe calls.
        shareAction?.isVisible = false
        support.setOnClickListener { navigate(MessagesChatAndroidRouter.toSupportScreen()) }
        initWebViewSettings(webView)
        // Collection runs in the screen's lifecycle scope, and each emitted result is applied to
        // the views captured above.
        getLifeCycleScope().launch {
            viewModel.articleFlow.collect { result ->
                when (result) {
                    is MessageArticleViewModel.Result.Error -> {
                        // Fades the overlay out first and removes it from layout only when the
                        // animation ends, so the fade stays visible.
                        loading.animate().alpha(0F).withEndAction {
                            loading.gone()
                        }
                        emptyStub.visible()
                        likes.gone()
                        comments.gone()
                        // Only an UnknownHostException shows the no-network message; any other
                        // error leaves just the empty stub on screen.
                        when (result.t) {
                            is UnknownHostException -> {
                                showMessage(CommonMessage.NoNetworkError())
                            }
                        }
                    }
                    is MessageArticleViewModel.Result.Success -> {
                        loading.animate().alpha(0F).withEndAction { loading.gone() }
                        val article = result.message.article
                        if (article != null) {
                            // The HTML is loaded only while the WebView reports no URL, so a
                            // repeated Success after the page has a URL neither reloads it nor
                            // sends the HTML open event again.
                            if (webView.url == null) {
                                webView.loadDataWithBaseURL(article.text)
                                markDownLayout.gone()
                                webView.visible()
                                analyticService.sendHtmlOpenEvent()
                            }
                        } else {
                            // A message without an article falls back to its plain text rendered
                            // as markdown.
                            webView.gone()
                            markDown.toMarkDown(result.message.text)
                            markDownLayout.visible()
                            // With an image, tapping it opens the full-size origin URL. Without
                            // one, the view is hidden, so an image shown for an earlier result
                            // does not stay on screen.
                            result.message.image?.let {
                                image.setImage(it, R.drawable.ic_stub_wide_material_component)
                                image.visible()
                                // The click parameter is ignored so that it keeps referring to the
                                // message image.
                                image.setOnClickListener { _ ->
                                    navigate(BaseRouter.toFullImageScreen(Image(it.origin.url)))
                                    analyticService.sendImageShowEvent()
                                }
                            } ?: kotlin.run { image.gone() }
                            analyticService.sendMarkDownOpenEvent()
                        }
                        // Counters and listeners are rebound on every Success, so each lambda
                        // captures the message from the latest result.
                        updateCommentsField(comments, result.message)
                        updateLikesField(likes, result.message)
                        comments.setOnClickListener { onCommentClick(result.message.id) }
                        // The toggle is computed from this result: an unliked message requests
                        // true, and a liked one requests false. Haptic feedback fires only when
                        // the request is actually sent.
                        likes.setOnClickListener { view ->
                            if (networkStateProvider.isConnected()) {
                                hapticsService.trigger(view)
                                viewModel.requestLike(
                                    result.message.id,
                                    !result.message.likes.isLiked
                                )
                            } else {
                                showMessage(CommonMessage.NoNetworkError())
                            }
                        }
                        // Sharing becomes available only once a message has loaded, and the
                        // listener returns true to consume the menu click.
                        shareAction?.apply {
                            isVisible = true
                            setOnMenuItemClickListener {
                                viewModel.onShareClick(result.message.id)
                                true
                            }
                        }
                    }

                    is MessageArticleViewModel.Result.Loading -> {
                        loading.visible()
                        emptyStub.gone()
                    }
                }
            }
        }
    }

    /**
     * The message is requested on each resume, so returning to this screen from comments or
     * support loads it again. If the arguments are missing or of another type, nothing is
     * requested and the loading state is never left.
     */
    override fun onResume() {
        super.onResume()
        (arguments as? Arguments)?.let {
            viewModel.request(it.id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val web = root.findViewById<WebView>(R.id.web_view)
        // Replaces the article with an empty document, so the page's content is dropped when the
        // screen is destroyed.
        web.loadDataWithBaseURL(null, "", null, null, null)
    }

    // ------------------- PRIVATE -------------------

    private fun initWebViewSettings(webView: WebView) {
        // JavaScript and DOM storage are enabled for the article HTML. Text zoom is fixed at 100
        // percent and pinch and built-in zoom are turned off, so the page keeps its own layout.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            textZoom = 100
            builtInZoomControls = false
            displayZoomControls = false
            setSupportZoom(false)
        }
        webView.webChromeClient = FullScreenChromeClient(root, webView)
    }

    /**
     * Hides the counter unless comment info exists; isSelected marks whether the user has
     * commented. For example, 5 comments with 2 new shows "3 + 2", 2 with 2 new shows "+ 2" fully
     * colored, 5 with 0 new shows "5", and 0 comments shows the discuss prompt.
     */
    private fun updateCommentsField(view: TextView, message: MessageModel) {
        view.visibility = View.GONE
        message.comments?.let {
            view.visibility = View.VISIBLE
            val isCommented = it.isCommented
            val commentCount = it.commentCount
            val newCommentCount = it.newCommentCount
            view.isSelected = isCommented

            if (commentCount > 0) {
                if (newCommentCount > 0) {
                    view.text = if (commentCount == newCommentCount) {
                        val s = "+ %d".format(newCommentCount)
                        SpannableString(s).apply {
                            setSpan(
                                ForegroundColorSpan(context.color(R.color.not_started)),
                                0,
                                length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        // For 12 comments with 2 new, the text is "10 + 2"; the span starts at
                        // index 2, the length of "10", and colors " + 2".
                        val s = "%d + %d".format(commentCount - newCommentCount, newCommentCount)
                        SpannableString(s).apply {
                            // highlight everything after the count of already seen comments
                            setSpan(
                                ForegroundColorSpan(context.color(R.color.not_started)),
                                (commentCount - newCommentCount).toString().length,
                                length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                } else {
                    view.text = commentCount.toString()
                }
            } else {
                view.text = context.resources.getString(R.string.messages_discuss_text)
            }
        }
    }

    /**
     * The likes counter is always shown. Selection and text color mark whether the user liked the
     * message, and a zero count leaves the text empty instead of showing 0.
     */
    private fun updateLikesField(view: TextView, message: MessageModel) {
        view.visible()
        val isLiked = message.likes.isLiked
        val likeCount = message.likes.likeCount
        view.isSelected = isLiked
        view.setTextColor(context.color(if (isLiked) R.color.wrong else R.color.section_text))
        view.text = if (likeCount > 0) {
            likeCount.toString()
        } else {
            ""
        }
    }

    // ------------------- REDIRECTION -------------------

    private fun onCommentClick(messageId: Int) {
        // When offline, only the no-network message appears; neither the analytics event nor the
        // navigation happens.
        if (networkStateProvider.isConnected().not()) {
            showMessage(CommonMessage.NoNetworkError())
            return
        }
        analyticService.sendMessageViewCommentsBtnEvent()
        navigate(MessagesChatAndroidRouter.toCommentsScreen(messageId))
    }

    // ------------------- ARGUMENTS -------------------

    class Arguments(val id: Int) : ScreenArguments
}
