/*
 * Routes inside the messages module. It picks the module's root screen from the incoming link and
 * the company configuration. It also pushes the module's follow-up screens: writing to support,
 * editing news, news comments and image cropping. The companion's methods only build Navigation
 * values for callers to perform; they move nothing themselves. News comments report back to the
 * feed through NewsEventBus events rather than screen results.
 */
package com.elberex.message_chat

import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.cropper_screen.CropperScreen
import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.message_chat.deeplinks.WebUrlConsts
import com.elberex.message_chat.screens.MessagesHomeScreen
import com.elberex.message_chat.screens.contact_us.MessagesSupportScreen
import com.elberex.message_chat.screens.contact_us_write.ContactUsWriteScreen
import com.elberex.message_chat.screens.messages.MessagesScreen
import com.elberex.message_chat.screens.messages.article.MessageArticleScreen
import com.elberex.message_chat.screens.messages.comments.MessageCommentsScreen
import com.elberex.message_chat.screens.news_feed.NewsFeedInteractor
import com.elberex.message_chat.screens.news_feed.comments.FeedCommentsScreen
import com.elberex.message_chat.screens.news_feed.data.NewsCommentsChanged
import com.elberex.message_chat.screens.news_feed.data.NewsCommentsReaded
import com.elberex.message_chat.screens.news_feed.data.NewsEventBus
import com.elberex.message_chat.screens.news_feed.news_edit.NewsEditScreen
import com.elberex.message_chat.screens.news_feed.news_edit.NewsEditScreenArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The messages module (type "messages"). With the company's news feed on, it opens on its tabs
 * (MessagesHomeScreen: the paged messages and the feed; the link's tab "feed" opens on the feed);
 * without it, on the admin channel's feed (MessagesScreen). The link's tab "contacts" opens the
 * support contacts instead.
 */
class MessagesChatAndroidRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>,
    private val configurationManager: ConfigurationManager,
    private val newsEventBus: NewsEventBus
) : BaseRouter(router) {

    /**
     * Only the link's next segment is read. Contacts wins over the feed setting, and with the feed
     * off a "feed" link still lands on MessagesScreen.
     */
    override fun start(deeplink: Deeplink?) {
        val tab = deeplink?.nextSegmentOrNull
        when {
            tab == WebUrlConsts.Tab.CONTACTS.segment -> setRoot(MessagesSupportScreen::class.java, null)
            configurationManager.configuration.isNewsFeedEnabled() ->
                setRoot(MessagesHomeScreen::class.java, MessagesHomeScreen.Arguments(tab == WebUrlConsts.Tab.FEED.segment))
            else -> setRoot(MessagesScreen::class.java, null)
        }
    }

    fun toWriteUsScreen() {
        forward(ContactUsWriteScreen::class.java, null)
    }

    /** Writes a news item (an [itemId] of -1), or edits the one at [itemPosition] of the feed. */
    fun startEditScreen(itemId: Int, itemPosition: Int) {
        forward(NewsEditScreen::class.java, if (itemId == -1) null else NewsEditScreenArguments(itemId, itemPosition))
    }

    /**
     * The comments of the news item [newsId] at [itemPosition]: its new ones count as read, and the
     * feed's row is loaded again when the comments close.
     */
    fun startNewsCommetsScreen(newsId: Int, itemPosition: Int, hasNewComments: Boolean) {
        // The listener goes on the screen that is current after forward, the comments screen just
        // pushed. When that screen is destroyed, the feed gets NewsCommentsChanged for the row at
        // itemPosition.
        forward(FeedCommentsScreen::class.java, CommentsArguments(NewsFeedInteractor.ENTITY_TYPE, newsId))
        currentScreen?.addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() = newsEventBus.fireEventOnUiThread(NewsCommentsChanged(newsId, itemPosition))
        })
        // The read event fires at once, before the comments are seen, and only when the caller
        // says there were new ones.
        if (hasNewComments) newsEventBus.fireEventOnUiThread(NewsCommentsReaded(itemPosition))
    }

    fun startCropperScreen(path: String, callback: CropperScreenCallback) {
        forward(CropperScreen::class.java, CropperScreen.Arguments(path, callback))
    }

    companion object {
        /**
         * Returned for the caller to navigate with; nothing opens until it is performed.
         */
        fun toMessageArticleScreen(id: Int): Navigation =
            ScreenNavigation.Forward(MessageArticleScreen::class.java, MessageArticleScreen.Arguments(id))

        /** The comments of the admin-channel message [id]. */
        fun toCommentsScreen(id: Int): Navigation =
            ScreenNavigation.Forward(MessageCommentsScreen::class.java, CommentsArguments(COMMENTS_TYPE, id))

        /** The support contacts, over the current screen. */
        fun toSupportScreen(): Navigation = ScreenNavigation.Forward(MessagesSupportScreen::class.java)

        /**
         * Comment entity type of admin-channel messages; news comments use
         * NewsFeedInteractor.ENTITY_TYPE instead.
         */
        private const val COMMENTS_TYPE = "message"
    }
}
