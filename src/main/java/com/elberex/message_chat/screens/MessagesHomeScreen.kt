/*
 * Builds the messages module's pager of two tabs, setting up the toolbar and both tabs in
 * onCreate. Messages is added first, then the feed. The feed's presenter is told about this
 * screen, and the feed tab is selected after layout when the arguments ask for it.
 */
package com.elberex.message_chat.screens

import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.ElberexToolbar
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.messages.MessageListScreen
import com.elberex.message_chat.screens.news_feed.NewsFeedPresenter
import com.elberex.message_chat.screens.news_feed.NewsFeedScreen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.app.activity.ContainerActivity

/**
 * The messages module's tabs when the company has the news feed on: the admin channel's messages
 * (the paged list with tags and articles) and the news feed; [Arguments.showFeed] opens on the feed.
 * The toolbar's menu button opens the app's drawer.
 */
class MessagesHomeScreen : ElberexPagerScreen() {

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        // The module's configured title, or the messages tab name when it has none or it is empty.
        toolbar.title = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
            .getModuleConfiguration(module.id)?.title?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.messages_notifications_tab_name)
        toolbar.setNavigationIcon(R.drawable.ic_menu)
        toolbar.setNavigationContentDescription(R.string.chat_open_menu_text)
        // Does nothing when the context isn't a ContainerActivity.
        toolbar.setNavigationOnClickListener { (context as? ContainerActivity)?.openDrawer() }

        addTab(context.getString(R.string.messages_notifications_tab_name), MessageListScreen::class.java, MessageListScreen.Arguments(module.id))
        // Added before the adapter is asked for the feed's presenter below, which registers this
        // screen as its is-new listener when it is a NewsFeedPresenter.
        addTab(context.getString(R.string.chat_news_feed_tab_name), NewsFeedScreen::class.java)
        (adapter.getItem(NewsFeedScreen::class.java)?.screen?.getPresenter() as? NewsFeedPresenter)?.setIsNewListener(this)
        // Posted: a tab made current now would be shown with this screen before the pager has made
        // its view; the pager shows it when it makes the page.
        if ((arguments as? Arguments)?.showFeed == true) root.post { showTab(NewsFeedScreen::class.java) }
    }

    /**
     * Read null-safely in onCreate, so missing or other arguments open on the messages tab.
     */
    class Arguments(val showFeed: Boolean) : ScreenArguments
}
