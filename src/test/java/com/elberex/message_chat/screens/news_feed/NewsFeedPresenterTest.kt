/*
 * Puts a news post with a two-answer survey into the server store, then opens the messages module
 * at its feed path. The test reads the first row of the feed. It expects the row's texts, and it
 * expects a seen event for news 5 to reach the server. It then likes the post and votes for the
 * second answer, checking the adapter's items and the store after each step. The tall screen set
 * on the class lets the whole post lay out, so every text is in the view tree.
 */
package com.elberex.message_chat.screens.news_feed

import android.view.View
import com.elberex.TestApp
import com.elberex.message_chat.R
import com.elberex.message_chat.openMessagesModule
import com.elberex.message_chat.screen
import com.elberex.message_chat.screens.MessagesHomeScreen
import com.elberex.message_chat.screens.news_feed.adapter.NewsFeedAdapter
import com.elberex.message_chat.store
import com.elberex.message_chat.texts
import com.elberex.message_chat.waitFor
import com.elberex.stubserver.int
import com.elberex.stubserver.string
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** MC5: the news feed: another writer's post with a poll, liked, voted in and reported seen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class NewsFeedPresenterTest {

    @Test
    fun showsAPostThenLikesItAndVotesInItsPoll() {
        // The post belongs to user 11. It is added before the module opens, so the first load
        // returns it.
        store.add("news", JsonParser.parseString(
            """{"id": 5, "company_id": 1, "owner_id": 11, "created_at": 1712822400, "updated_at": 1712822400,
               "body": {"text": "Which day for the training?", "images": [], "files": [],
                 "survey": {"question": "Day", "items": [{"id": 1, "text": "Monday"}, {"id": 2, "text": "Tuesday"}]},
                 "settings": {"comments_enabled": true, "shared_all": true}}}"""
        ).asJsonObject)
        val modules = openMessagesModule("feed")
        // Waits until the current tab's root is attached to a window, so its rows can be laid out.
        waitFor { ((modules.screen as? MessagesHomeScreen)?.getCurrentTab()?.view?.root as? View)?.isAttachedToWindow == true }
        val feed = (modules.screen as MessagesHomeScreen).getCurrentTab() as NewsFeedScreen
        val list = feed.view.recyclerView
        waitFor { list.childCount > 0 }
        val row = list.getChildAt(0)
        assertTrue(texts(row).containsAll(listOf("Dan Frost", "Which day for the training?", "Day", "Monday", "Tuesday")))
        // The edit control stays hidden on this user's row because someone else wrote the post.
        assertEquals(View.GONE, row.findViewById<View>(R.id.edit).visibility)
        // Showing the row is expected to send a process event for news 5 to the server.
        waitFor { store.list("process_events").any { it.string("entity_type") == "news" && it.int("entity_id") == 5 } }

        row.findViewById<View>(R.id.likes).performClick()
        waitFor { (list.adapter as NewsFeedAdapter).items[0].isLiked }
        assertEquals(1, (list.adapter as NewsFeedAdapter).items[0].likes)

        val answers = row.findViewById<android.view.ViewGroup>(R.id.survey_answers)
        // Child 1 of survey_answers is Tuesday. After the vote the row shows results, here one
        // vote of one for Tuesday.
        answers.getChildAt(1).performClick()
        waitFor { texts(list.getChildAt(0)).contains("Tuesday: 1 of 1") }
        assertTrue((list.adapter as NewsFeedAdapter).items[0].isSurveyVoted)
        assertFalse(store.list("news_votes").isEmpty())
    }
}
