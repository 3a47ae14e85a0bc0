/*
 * Runs the push handler inside the test application under Robolectric and checks what one pushed
 * message leaves behind: a stored message, an app event, an icon badge count, and a system
 * notification with its tap intent. setUp fetches the configuration so that module ids are known,
 * then adds a container whose badge manager only records the counts it is given. The first test
 * sets an access token before pushing; the second sets none and finds nothing kept or shown.
 */
package com.elberex.services

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.services.AppIconBadgeManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import kotlinx.coroutines.runBlocking
import org.junit.Before
import com.elberex.core.app.LauncherIntent
import com.elberex.core.events.AppEvent
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.services.auth.AuthStorage
import com.elberex.message_chat.service.NewMessageEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** S6: a pushed message is stored and notified; pushes are dropped while nobody is logged in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ServiceMessageHandlerImplTest {
    private val app = RuntimeEnvironment.getApplication() as TestApp
    private val badgeCounts = mutableListOf<Int>()

    /** The example company's modules (messages is 103), and a launcher icon that keeps its counts. */
    @Before
    fun setUp() {
        // fetch(1) completes inside runBlocking, so the configuration is in place before any push
        // arrives.
        runBlocking { app.assembly.getInstance(ConfigurationManager::class.java).fetch(1) }
        // This container is added after the app's own, so its badge manager is the one the handler
        // gets, and the test can read every count it sets.
        app.assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun badge(): AppIconBadgeManager = object : AppIconBadgeManager {
                override fun setCount(count: Int) {
                    badgeCounts += count
                }
            }
        })
    }
    /**
     * The shadowed notification manager keeps every posted notification, readable by its id.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val messages get() = app.assembly.getInstance(MessagesProvider::class.java)

    /**
     * type_id 41 becomes both the stored message's id and the notification id read below.
     */
    private fun pushMessage() = app.assembly.getInstance(ServiceMessageHandler::class.java).onMessageReceived(
        1_700_000_000_123,
        mapOf("type" to "message", "type_id" to "41", "title" to "Hello", "body" to "A new message")
    )

    @Test
    fun aMessageIsStoredAndNotified() {
        app.assembly.getInstance(AuthStorage::class.java).accessToken = "token"
        val events = mutableListOf<AppEvent>()
        app.appEventBus.addListener { events += it }

        pushMessage()
        // Runs what was posted to the main looper, so its effects are in place before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()

        val message = messages.getObject(41)
        assertEquals("A new message", message.text)
        // The push time of 1_700_000_000_123 ms is stored cut to whole seconds, 1_700_000_000_000.
        assertEquals(1_700_000_000_000, message.sendDateMs)
        assertEquals(103, (events.single() as NewMessageEvent).moduleId)
        // One new message sets the badge to exactly 1, once.
        assertEquals(listOf(1), badgeCounts)
        val notification = notifications.getNotification(41)
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE))
        // a tap opens the messages module, an in-app link that needs no converting
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("elberex://app/messages/103/messages", intent.dataString)
        assertFalse(intent.hasExtra(LauncherIntent.EXTRA_POST_CONVERT))
    }

    @Test
    fun aPushIsDroppedWhileNobodyIsLoggedIn() {
        // With no access token, the same push leaves no stored message and no notification.
        pushMessage()
        assertNull(messages.getObject(41))
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
