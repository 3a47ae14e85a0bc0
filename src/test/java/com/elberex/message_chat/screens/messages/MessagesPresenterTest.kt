/*
 * Runs the messages module with the news feed switched off, so module 103 opens on MessagesScreen.
 * It reads the screen's items straight from its adapter. One test checks the order and a like that
 * toggles on and off. The other fires NewMessageEvent on the app bus, once for another module and
 * once for this one. Only the second event is expected to reload the list.
 */
package com.elberex.message_chat.screens.messages

import android.os.Looper
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.message.MessageBean
import com.elberex.core.events.AppEventBus
import com.elberex.logIn
import com.elberex.message_chat.R
import com.elberex.message_chat.service.NewMessageEvent
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * MC1: the messages module's feed (the company without the news feed): the admin channel's
 * messages, likes, and a reload when a message arrives by push.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MessagesPresenterTest {

    /** Runs the main looper until [condition] holds (the stand-in answers on its own threads), for 20 s at most. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    /**
     * The first company's is_news_feed_enabled is set to "0" in the server store before login, so
     * the app loads that setting. The final cast expects MessagesScreen on top.
     */
    private fun openMessages(): MessagesScreen {
        (BaseApp.getApplication() as TestApp).server.store.list("companies").first().getAsJsonObject("configuration")
            .getAsJsonObject("settings").addProperty("is_news_feed_enabled", "0")
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.replaceModule(103, null)
        // The screen is returned as soon as it is on top, before any data arrives, so callers wait
        // for items.
        return (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as MessagesScreen
    }

    /**
     * The recycler's ConcatAdapter holds the messages adapter at index 1. Its items are the
     * component data the assertions read.
     */
    private fun MessagesScreen.items() = ((view.recyclerView.adapter as androidx.recyclerview.widget.ConcatAdapter).adapters[1] as MessagesComponentAdapter).items

    @Test
    fun showsTheMessagesNewestFirstAndLikesOne() {
        val screen = openMessages()
        waitFor { screen.items().isNotEmpty() }
        // Three messages are expected, newest first; the first item's title is checked.
        assertEquals(3, screen.items().size)
        assertEquals("Carl Dunn", screen.items()[0].get<TitleComponent>()?.title)

        val list = screen.view.recyclerView
        waitFor { list.childCount > 0 }
        val like = list.getChildAt(0).findViewById<TextView>(R.id.likes)
        // The first click sets liked to 1 and the count to 1. The second click turns both back to
        // 0.
        like.performClick()
        waitFor { screen.items()[0].get<LikeComponent>()?.liked == 1 }
        assertEquals(1, screen.items()[0].get<LikeComponent>()?.likes)

        like.performClick()
        waitFor { screen.items()[0].get<LikeComponent>()?.liked == 0 }
        assertEquals(0, screen.items()[0].get<LikeComponent>()?.likes)
    }

    @Test
    fun reloadsWhenAMessageArrivesForTheModule() {
        val screen = openMessages()
        waitFor { screen.items().size == 3 }
        (BaseApp.getApplication() as TestApp).server.store.add("messages", JsonObject().apply {
            addProperty("id", 34)
            addProperty("company_id", 1)
            addProperty("type", "news")
            addProperty("text", "A new course")
            addProperty("send_date", 1712900000)
        })
        val bus = BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)

        // 999 is not this module's id. After a second of idling the list must still hold three
        // items, even though the server already has a fourth.
        bus.fireEvent(NewMessageEvent(999, MessageBean(34, "A new course", 1712900000)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(3, screen.items().size)

        // With the module's own id, 103, the same event reloads the list and message 34 joins it.
        bus.fireEvent(NewMessageEvent(103, MessageBean(34, "A new course", 1712900000)))
        waitFor { screen.items().size == 4 }
        assertEquals(4, screen.items().size)
    }
}
