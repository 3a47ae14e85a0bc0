/*
 * Tests IsNewEntityRepository and LikeEntityRepository with the core data dependencies and a
 * logged-in user. addIsNew records a viewed entity on the device, and getIsNew narrows a list of
 * keys to those still recorded. update sends recorded views to the server as process events and
 * clears the ones it sent. A record of an entity type the server does not know is neither sent nor
 * cleared. A like is stored by the server through sendLike.
 */
package com.elberex.core.features.is_new.data

import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDataDependencies
import com.elberex.core.data.beans.EntityKey
import com.elberex.TestApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** C6: material views and likes reporting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class IsNewEntityRepositoryTest {
    private val app = BaseApp.getApplication() as TestApp
    private val server get() = app.server
    private val repository get() = app.assembly.getInstance(IsNewEntityRepository::class.java)

    @Before
    fun login() {
        app.assembly.addDependencyContainer(CoreDataDependencies())
        app.assembly.getInstance(AuthInteractor::class.java)
            .loginIfNeeded(app.assembly.getInstance(AuthStorage::class.java), "anna", "secret", 1)
    }

    @Test
    fun viewedEventsAreSentAndCleared() = runBlocking {
        val viewed = EntityKey("learning_programs", 5)
        repository.addIsNew(102, 5, "learning_programs")
        // Of the two keys asked for, only the recorded one, id 5, comes back.
        assertEquals(listOf(viewed), repository.getIsNew(listOf(viewed, EntityKey("learning_programs", 6))))

        repository.update()

        // The event carries user id 7 and the singular type learning_program, while the local
        // record uses learning_programs.
        assertEquals(
            listOf("7 MaterialView learning_program 5"),
            server.store.list("process_events").map { "${it["user_id"]} ${it["type"].asString} ${it["entity_type"].asString} ${it["entity_id"]}" }
        )
        // Once sent, the view is no longer recorded.
        assertEquals(emptyList<EntityKey>(), repository.getIsNew(listOf(viewed)))
    }

    @Test
    fun eventsOfTypesTheServerDoesNotKnowAreKeptUnsent() = runBlocking {
        repository.addIsNew(102, 9, "unknown")

        repository.update()

        // Nothing is sent for the unknown type, and its record stays for a later update.
        assertEquals(0, server.store.list("process_events").size)
        assertEquals(listOf(EntityKey("unknown", 9)), repository.getIsNew(listOf(EntityKey("unknown", 9))))
    }

    @Test
    fun aLikeIsStoredByTheServer() = runBlocking {
        app.assembly.getInstance(LikeEntityRepository::class.java).sendLike("message", 32, true)

        // The like is found by entity type, and the true flag is stored as 1.
        assertEquals(1, server.store.list("likes").single { it["entity_type"].asString == "message" }["like"].asInt)
    }
}
