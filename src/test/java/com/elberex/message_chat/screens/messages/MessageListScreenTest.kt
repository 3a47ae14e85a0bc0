/*
 * Opens the messages module's paged list tab against the test server and checks it through the
 * views and the server store. The tests cover order, filtering by a tag chip, liking, and opening
 * an article. A listener on the app event bus counts ShowBlockingMessage events. The test whose
 * module is opened without a link expects two events and the blocking screen. The test opened
 * through a link expects only the session start's event, even though a blocking message is stored.
 */
package com.elberex.message_chat.screens.messages

import android.os.Looper
import android.view.View
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.core.screens.blocking_message.BlockingMessageScreen
import com.elberex.message_chat.R
import com.elberex.message_chat.openMessagesModule
import com.elberex.message_chat.screen
import com.elberex.message_chat.screens.MessagesHomeScreen
import com.elberex.message_chat.screens.messages.article.MessageArticleScreen
import com.elberex.message_chat.store
import com.elberex.message_chat.texts
import com.elberex.message_chat.waitFor
import com.elberex.stubserver.int
import com.elberex.stubserver.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * MC1, the paged list: the messages module's first tab when the news feed is on. Newest first,
 * filtered by a tag, liked from the list, and a message opens its article; the blocking notice is
 * asked for unless a link opened the module.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class MessageListScreenTest {

    /**
     * Collects each ShowBlockingMessage fired on the app bus. A new test instance starts with an
     * empty list.
     */
    private val blockingNotices = mutableListOf<AppEvent>()

    private fun listenForBlockingNotices() = BaseApp.getApplication().appEventBus.addListener(object : AppEventListener {
        override fun onEvent(event: AppEvent) {
            // Only ShowBlockingMessage events are kept; every other app event is ignored.
            if (event is CoreEvents.ShowBlockingMessage) blockingNotices += event
        }
    })

    /**
     * Returns only after the list is the home screen's current tab and its rows are bound. Callers
     * can then read the views straight away.
     */
    private fun openList(link: String? = null, blockingRead: Boolean = false): MessageListScreen {
        // unless told, anna has not read the blocking message yet
        if (!blockingRead) store.remove("unblocked_messages") { it.int("user_id") == 7 }
        // heard from the start: the session's start asks for the notice too, its reply coming at any time
        listenForBlockingNotices()
        val modules = openMessagesModule(link)
        // The safe cast keeps waiting while the home screen or the list tab is not yet there.
        waitFor { (modules.screen as? MessagesHomeScreen)?.getCurrentTab() is MessageListScreen }
        val list = (modules.screen as MessagesHomeScreen).getCurrentTab() as MessageListScreen
        // This text is the lowest row in the list. The tall screen set on the class lets every row
        // lay out, so once the text appears the rows have been bound.
        waitFor { list.view.root != null && texts(list.root).contains("Two new courses are open.") }
        return list
    }

    @Test
    fun filtersByATagLikesAMessageAndOpensItsArticle() {
        val list = openList(blockingRead = true)
        val shown = texts(list.root)
        // Depth-first texts follow display order, so a smaller index means higher on the screen;
        // these two checks prove newest first.
        assertTrue(shown.toString(), shown.indexOf("Please read the new safety rules.") < shown.indexOf("Welcome to Elberex."))
        assertTrue(shown.indexOf("Welcome to Elberex.") < shown.indexOf("Two new courses are open."))

        val tags = list.root.findViewById<android.view.ViewGroup>(R.id.tags)
        (0 until tags.childCount).map { tags.getChildAt(it) }.first { texts(it) == listOf("Courses") }.performClick()
        // Waits until a message outside that tag is gone.
        waitFor { !texts(list.root).contains("Welcome to Elberex.") }
        val rows = list.root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        // One message remains, the one with id 33 that is used below.
        assertEquals(1, rows.adapter!!.itemCount)

        rows.getChildAt(0).findViewById<View>(R.id.likes).performClick()
        // The row's like count turning to 1 means the server replied. The server's likes list must
        // then hold a like of 1 for message 33.
        waitFor { texts(rows.getChildAt(0)).contains("1") }
        assertTrue(store.list("likes").any { it.string("entity_type") == "message" && it.int("entity_id") == 33 && it.int("like") == 1 })

        rows.getChildAt(0).findViewById<View>(R.id.read_article_btn).performClick()
        waitFor { list.module.router.currentScreen is MessageArticleScreen }
        // The article screen's arguments are expected to carry the id of the message that was
        // clicked.
        assertEquals(33, ((list.module.router.currentScreen as MessageArticleScreen).arguments as MessageArticleScreen.Arguments).id)
    }

    @Test
    fun asksForTheBlockingNoticeWhenTheDrawerOpenedTheMessages() {
        val list = openList()
        // One notice comes from the session's start and one from opening the list without a link.
        // The wait stops at two, and the equality then also rules out a third.
        waitFor { blockingNotices.size >= 2 }
        assertEquals(2, blockingNotices.size)
        waitFor { list.module.router.currentScreen is BlockingMessageScreen }
        assertTrue(list.module.router.currentScreen is BlockingMessageScreen)
    }

    @Test
    fun asksForNoBlockingNoticeWhenALinkOpenedTheMessages() {
        openList("messages")
        val storage = BaseApp.getApplication().assembly.getInstance(BlockingMessageDataStorage::class.java)
        // The stored blocking message rules out the other reason for a missing notice: that there
        // was nothing to show.
        waitFor { storage.hasBlockingMessage() && blockingNotices.isNotEmpty() }
        // An extra second of looper time gives a late second event the chance to arrive before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(storage.hasBlockingMessage())
        // the session's start's alone
        assertEquals(1, blockingNotices.size)
    }
}
