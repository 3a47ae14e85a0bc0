/*
 * Opens a message's article by navigating the messages module's router directly. The article is
 * then checked through its views and the server store. The tests cover the page and a like on
 * message 33, the empty stub for id 99, and a comment written on message 32. The comments screen
 * is pushed on the same module router. Going back is expected to show the new comment count on the
 * article.
 */
package com.elberex.message_chat.screens.messages.article

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.R
import com.elberex.message_chat.openMessagesModule
import com.elberex.message_chat.screen
import com.elberex.message_chat.screens.messages.comments.MessageCommentsScreen
import com.elberex.message_chat.store
import com.elberex.message_chat.texts
import com.elberex.message_chat.waitFor
import com.elberex.core.screens.BaseRouter
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.stubserver.int
import com.elberex.stubserver.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** MC2: a message's article: its page, likes and comments (MC1's comments of a message); a message that can't be had shows the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MessageArticleScreenTest {

    /**
     * Waits for the module's first screen before navigating, so the router has a screen to
     * navigate from. Returns once the article's view is built.
     */
    private fun openArticle(id: Int): MessageArticleScreen {
        val modules: ModuleManager = openMessagesModule()
        waitFor { modules.screen != null }
        ((modules.router.currentItem as ScreenModule<*, *>).router as BaseRouter)
            .navigate(MessagesChatAndroidRouter.toMessageArticleScreen(id))
        // The safe cast keeps waiting while another screen is still on top.
        waitFor { (modules.screen as? MessageArticleScreen)?.view?.root != null }
        return modules.screen as MessageArticleScreen
    }

    @Test
    fun showsTheArticleAndLikesIt() {
        val article = openArticle(33)
        val likes = article.root.findViewById<TextView>(R.id.likes)
        // likes turns visible only once the message has loaded, so this waits for the server's
        // reply.
        waitFor { likes.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, article.root.findViewById<View>(R.id.web_view).visibility)
        // Before any comment exists, the comments control reads Discuss rather than a number.
        assertEquals("Discuss", article.root.findViewById<TextView>(R.id.comments).text.toString())

        likes.performClick()
        waitFor { likes.text.toString() == "1" }
        // The selected state marks the message as liked by this user.
        assertTrue(likes.isSelected)
        // single also asserts that exactly one like row exists for message 33.
        assertEquals(1, store.list("likes").single { it.int("entity_id") == 33 }.int("like"))
    }

    @Test
    fun showsTheStubForAMessageThatIsNotThere() {
        val article = openArticle(99)
        // Id 99 is expected to be missing on the server, so the stub shows and likes stay hidden.
        waitFor { article.root.findViewById<View>(R.id.empty_stub).visibility == View.VISIBLE }
        assertEquals(View.GONE, article.root.findViewById<View>(R.id.likes).visibility)
    }

    @Test
    fun writesACommentOnTheMessage() {
        val article = openArticle(32)
        val comments = article.root.findViewById<TextView>(R.id.comments)
        waitFor { comments.visibility == View.VISIBLE }
        comments.performClick()
        waitFor { (article.module.router.currentScreen as? MessageCommentsScreen)?.view?.root != null }
        val view = (article.module.router.currentScreen as MessageCommentsScreen).view
        // comment_input and send come from com.elberex.R, not from the messages module's R.
        view.root.findViewById<EditText>(com.elberex.R.id.comment_input).setText("Thanks")
        view.root.findViewById<View>(com.elberex.R.id.send).performClick()
        waitFor { texts(view.recyclerView).contains("Thanks") }
        // A new comment's date is expected to hold the current year.
        assertTrue(texts(view.recyclerView).any { java.util.Calendar.getInstance().get(java.util.Calendar.YEAR).toString() in it })
        assertEquals("message", store.list("comments").single().string("entity_type"))

        article.module.router.back()
        // Back on the article, the comments control is expected to change from Discuss to the
        // count 1.
        waitFor { comments.text.toString() == "1" }
    }
}
