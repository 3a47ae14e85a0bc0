/*
 * Checks BlockingMessageRepository against the fake server of TestApp for a user of company 1.
 * Before each test, 24 more block messages are added to the server store so the list spans more
 * than one page. Then the core data dependencies are registered and the user logs in. The first
 * test unblocks one message while the network is off and expects the next online fetch to send it
 * and drop the message. The second test unblocks everything online and expects the repository and
 * BlockingMessageDataStorage to report no blocking message after a fetch.
 */
package com.elberex.core.features.blocking_message.data

import android.content.Context
import android.net.ConnectivityManager
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDataDependencies
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.TestApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException

/** C7: blocking messages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class BlockingMessageRepositoryTest {
    private val app = BaseApp.getApplication() as TestApp
    private val server get() = app.server
    private val repository get() = app.assembly.getInstance(BlockingMessageRepository::class.java)
    /**
     * Shadow of the system connectivity manager, used to take the active network away and restore
     * it.
     */
    private val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    /**
     * The network info active at start, kept so the same online state can be restored.
     */
    private val onlineNetwork = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /** 25 blocking messages for eve: 31 of the data file (anna and dan have read it) and 41..64, more than one page. */
    private val blocking = listOf(31) + (41..64)

    /**
     * Ids of the unblock records the server stored for user id 12.
     */
    private fun evesUnblocked() = server.store.list("unblocked_messages").filter { it["user_id"].asInt == 12 }.map { it["message_id"].asInt }

    @Before
    fun login() {
        (41..64).forEach {
            server.store.add("messages", JsonParser.parseString(
                """{"id": $it, "company_id": 1, "type": "block", "text": "Rule $it", "send_date": 1712822400}"""
            ).asJsonObject)
        }
        // Registered before the login so the repository and its storage can be resolved from the
        // assembly.
        app.assembly.addDependencyContainer(CoreDataDependencies())
        app.assembly.getInstance(AuthInteractor::class.java)
            .loginIfNeeded(app.assembly.getInstance(AuthStorage::class.java), "eve", "secret", 1)
    }

    @Test
    fun messagesArePagedInThenUnblockedOfflineAndReplayed() = runBlocking {
        repository.fetch()
        // All 25 ids come back in order, so the fetch went through every page.
        assertEquals(blocking, repository.getBlockingMessages().map { it.id })
        assertTrue(repository.hasBlockedMessages())

        // With no active network the unblock cannot reach the server. An IOException, if thrown,
        // is caught below.
        connectivity.setActiveNetworkInfo(null)
        try {
            repository.unblockMessage(41)
        } catch (e: IOException) {
            // offline: kept for the next fetch
        }
        // The message is marked read on the device while the server still has no unblock for it.
        assertFalse(repository.getBlockingMessages().single { it.id == 41 }.isNew)
        assertTrue(evesUnblocked().isEmpty())

        connectivity.setActiveNetworkInfo(onlineNetwork)
        repository.fetch()

        // The online fetch sent the unblock kept while offline, so the server has exactly message
        // 41 for this user.
        assertEquals(listOf(41), evesUnblocked())
        // Message 41 leaves the blocking list, and the others keep their order.
        assertEquals(blocking - 41, repository.getBlockingMessages().map { it.id })
    }

    @Test
    fun theFlagFollowsTheServer() = runBlocking {
        // The network is on, so each unblock goes to the server directly.
        blocking.forEach { repository.unblockMessage(it) }

        // After the fetch, the stored flag follows the server, which now has no unread blocking
        // message.
        repository.fetch()

        assertFalse(app.assembly.getInstance(BlockingMessageDataStorage::class.java).hasBlockingMessage())
        assertFalse(repository.hasBlockedMessages())
    }
}
