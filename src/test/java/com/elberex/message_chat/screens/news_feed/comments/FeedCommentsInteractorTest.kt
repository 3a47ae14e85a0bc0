/*
 * Adds news item 5 and 25 comments on it to the server store, opens the messages module, then
 * opens the comments for that item through the module router. The test waits until all 25 comments
 * are on screen, newest first. It then writes one comment and expects it at the top of the list
 * and in the store. The very tall screen set on the class keeps the list's end in view, so older
 * pages load until nothing is left.
 */
package com.elberex.message_chat.screens.news_feed.comments

import com.elberex.TestApp
import com.elberex.core.screens.comments.CommentsView
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.openMessagesModule
import com.elberex.message_chat.screen
import com.elberex.message_chat.store
import com.elberex.message_chat.texts
import com.elberex.message_chat.waitFor
import com.elberex.screens.ScreenModule
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * MC7: a news item's comments: the newest page first, the older ones below it as the list reaches
 * its end, and a comment written and shown first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h4000dp")
class FeedCommentsInteractorTest {

    @Test
    fun loadsThePagesFromTheNewestAndSendsAComment() {
        store.add("news", JsonParser.parseString(
            """{"id": 5, "company_id": 1, "owner_id": 11, "created_at": 1712822400, "updated_at": 1712822400,
               "body": {"text": "Training", "settings": {"comments_enabled": true, "shared_all": true}}}"""
        ).asJsonObject)
        (1..25).forEach { n ->
            store.add("comments", JsonObject().apply {
                // The id and created_at both rise with n, so comment 25 is the newest and comment
                // 1 the oldest.
                addProperty("id", n)
                addProperty("entity_type", "news")
                addProperty("entity_id", 5)
                addProperty("user_id", 11)
                addProperty("text", "comment $n")
                addProperty("created_at", 1712822400 + n)
            })
        }
        val modules = openMessagesModule()
        waitFor { modules.screen != null }
        ((modules.router.currentItem as ScreenModule<*, *>).router as MessagesChatAndroidRouter).startNewsCommetsScreen(5, 0, true)
        waitFor { modules.screen is FeedCommentsScreen }
        val view = modules.screen!!.view as CommentsView
        // All 25 comments appear only once the older pages have been fetched after the first page.
        waitFor { texts(view.root).count { it.startsWith("comment ") } == 25 }
        val shown = texts(view.root).filter { it.startsWith("comment ") }
        // Newest first: comment 25 at the top, down to comment 1.
        assertEquals((25 downTo 1).map { "comment $it" }, shown)
        // Dates are expected in a form with a dot before the year and a space after it.
        assertTrue(texts(view.root).any { ".2024 " in it })

        view.root.findViewById<android.widget.EditText>(com.elberex.R.id.comment_input).setText("See you there")
        view.root.findViewById<android.view.View>(com.elberex.R.id.send).performClick()
        waitFor { texts(view.recyclerView).contains("See you there") }
        // The new comment goes above comment 25, the newest one before it.
        assertEquals(listOf("See you there", "comment 25"), texts(view.recyclerView).filter { it.startsWith("comment ") || it == "See you there" }.take(2))
        // The 25 seeded comments plus the one just sent.
        assertEquals(26, store.list("comments").size)
    }
}
