/*
 * Opens the messages module at its feed path and drives the news editor through the feed presenter
 * and the editor's views. One test writes a post, then reopens it through the row's edit control
 * and changes it. After each send it checks both the feed adapter's items and the server's news
 * list. The other test sends an empty post and then a poll with one answer. It expects an error
 * text both times, nothing stored, and the editor still open.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import android.view.View
import android.widget.EditText
import com.elberex.TestApp
import com.elberex.message_chat.R
import com.elberex.message_chat.openMessagesModule
import com.elberex.message_chat.screen
import com.elberex.message_chat.screens.MessagesHomeScreen
import com.elberex.message_chat.screens.news_feed.NewsFeedScreen
import com.elberex.message_chat.screens.news_feed.adapter.NewsFeedAdapter
import com.elberex.message_chat.store
import com.elberex.message_chat.texts
import com.elberex.message_chat.waitFor
import com.elberex.stubserver.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** MC6: a manager writes a post from the news feed, then edits it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class NewsEditPresenterTest {

    @Test
    fun writesAPostThenEditsIt() {
        val modules = openMessagesModule("feed")
        waitFor { (modules.screen as? MessagesHomeScreen)?.getCurrentTab() is NewsFeedScreen }
        val feed = (modules.screen as MessagesHomeScreen).getCurrentTab() as NewsFeedScreen
        // The adapter is read once and kept. Its items show what the feed holds after each return
        // from the editor.
        val rows = feed.view.recyclerView.adapter as NewsFeedAdapter

        // The presenter call opens the editor as the feed's create control would.
        feed.presenter.onCreateItemClick()
        waitFor { (modules.screen as? NewsEditScreen)?.view?.root != null }
        val editor = modules.screen as NewsEditScreen
        editor.view.root.findViewById<EditText>(R.id.news_text).setText("Team lunch on Friday")
        editor.view.root.findViewById<View>(R.id.send).performClick()
        // After a send the module is back on the home screen, and the feed lists the new post.
        waitFor { modules.screen is MessagesHomeScreen && rows.items.isNotEmpty() }
        // single also asserts that the server holds exactly one post.
        assertEquals("Team lunch on Friday", store.list("news").single().getAsJsonObject("body").string("text"))
        assertEquals("Team lunch on Friday", rows.items.single().body.text)

        waitFor { feed.view.recyclerView.childCount > 0 }
        feed.view.recyclerView.getChildAt(0).findViewById<View>(R.id.edit).performClick()
        waitFor { (modules.screen as? NewsEditScreen)?.view?.root != null }
        val edit = modules.screen as NewsEditScreen
        val text = edit.view.root.findViewById<EditText>(R.id.news_text)
        // The editor for an existing post fills its text after loading, so the test waits before
        // reading it.
        waitFor { text.text.isNotEmpty() }
        assertEquals("Team lunch on Friday", text.text.toString())
        text.setText("Team lunch on Friday at noon")
        edit.view.root.findViewById<View>(R.id.send).performClick()
        // editedAt on the first item shows that the feed has reloaded the changed post.
        waitFor { modules.screen is MessagesHomeScreen && rows.items.firstOrNull()?.editedAt != null }
        assertEquals("Team lunch on Friday at noon", rows.items.single().body.text)
        // The server is expected to record edited_at on the stored post.
        assertTrue(store.list("news").single().has("edited_at"))
    }

    @Test
    fun refusesAnEmptyPostAndAPollWithOneAnswer() {
        val modules = openMessagesModule("feed")
        waitFor { (modules.screen as? MessagesHomeScreen)?.getCurrentTab() is NewsFeedScreen }
        ((modules.screen as MessagesHomeScreen).getCurrentTab() as NewsFeedScreen).presenter.onCreateItemClick()
        waitFor { (modules.screen as? NewsEditScreen)?.view?.root != null }
        val root = (modules.screen as NewsEditScreen).view.root
        val send = root.findViewById<View>(R.id.send)

        send.performClick()
        // The error text is searched from the window's root view, not only under the editor's own
        // root.
        waitFor { texts(root.rootView).contains("Write something first") }

        root.findViewById<EditText>(R.id.survey_question).setText("Which day?")
        // The poll has a question but only one answer.
        root.findViewById<EditText>(R.id.survey_answers).setText("Monday")
        send.performClick()
        waitFor { texts(root.rootView).contains("A poll needs a question and two answers") }
        // Neither refused send reaches the server, and the editor stays on top.
        assertTrue(store.list("news").isEmpty())
        assertTrue(modules.screen is NewsEditScreen)
    }
}
