/*
 * Runs the learning items repository against module 102 of the example data after a login. fetch
 * must come before any query, since the queries read what fetch stored. The tests cover storing
 * items with their statistics, categories, tags and certificates, and dropping items deleted on
 * the server. They also cover filtered and sorted queries, track nodes with their locks and next
 * node, and sending statistics recorded offline before the fetch.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.TestApp
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.model.LearningItemsSharedFilterModel
import com.elberex.logIn
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L17: sync and query of learning items (module 102 of the example data). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningItemsRepositoryTest {
    private val app = BaseApp.getApplication() as TestApp
    /**
     * A getter, so the repository is looked up in the assembly on each use.
     */
    private val repository get() = app.assembly.getInstance(LearningItemsRepository::class.java)

    @Before
    fun login() = logIn()

    @Test
    fun fetchStoresTheItemsWithTheirStatisticsCategoriesAndCertificates() = runBlocking {
        repository.fetch(102)

        // Keyed by content type and id together, as in "trajectory_10", so a program and a track
        // with the same id stay apart.
        val items = repository.getItems(102).associateBy { "${it.contentType}_${it.id}" }
        assertEquals(setOf("learning_programs_1", "learning_programs_2", "learning_programs_3", "trajectory_10"), items.keys)
        val welcome = items.getValue("learning_programs_1")
        assertEquals("Onboarding", welcome.category.name)
        assertEquals(listOf("Basics"), welcome.tags.map { it.name })
        val track = items.getValue("trajectory_10")
        assertEquals(StatusMaterial.IN_PROGRESS, track.status.status)
        // The track's stored progress is 0.5, and its status is in progress and new.
        assertEquals(0.5f, track.progress.progress)
        assertTrue(track.status.isNew)
        // Certificates are stored under the content type and id of their item; program 1 has
        // exactly one.
        assertEquals(1, app.assembly.getInstance(CertificateProvider::class.java)
            .getObject(EntityKey("learning_programs", 1)).certificateList.size)
    }

    @Test
    fun itemsDeletedOnTheServerAreDeletedOnTheNextFetch() = runBlocking {
        repository.fetch(102)
        // Removing program 2 from the server store between two fetches simulates its deletion on
        // the server.
        app.server.store.remove("learning_items") { it.get("learning_item_id").asString == "learning_programs_2" }

        repository.fetch(102)

        // Sorted because getItems does not promise an order.
        assertEquals(listOf(1, 3, 10), repository.getItems(102).map { it.id }.sorted())
    }

    @Test
    fun queryFiltersAndSorts() = runBlocking {
        repository.fetch(102)

        val listed = repository.getItems(102, LearningItemFilterQuery().apply {
            directAvailable = true
            sort = LearningItemFilterQuery.Sort.Alphabet
        })
        // Only directly available items, in alphabetical order by name.
        assertEquals(listOf("Product overview", "Sales track", "Welcome to the company"), listed.map { it.name })

        val required = LearningItemFilterQuery.from(
            LearningItemsSharedFilterModel(filters = listOf(RequiredFilter.RequiredOption("required")))
        )
        // The required filter, built from the shared filter model, leaves only program 1.
        assertEquals(listOf(1), repository.getItems(102, required).map { it.id })
        // Tag 2 together with direct availability leaves only track 10.
        assertEquals(listOf(10), repository.getItems(102, LearningItemFilterQuery().apply { tags = listOf(2); directAvailable = true }).map { it.id })
    }

    @Test
    fun trackNodesOpenInOrderAndTheNextNodeComesFromTheServer() = runBlocking {
        repository.fetch(102)
        // Nodes are fetched per track, after the items themselves are stored.
        repository.fetchNodes(102, 10)

        // Program 2, the first node of track 10, is open; program 3 stays locked until the node
        // before it is done.
        assertEquals(listOf(2 to false, 3 to true), repository.getNodes(102, 10).map { it.item.id to it.isLocked })
        val next = repository.getNextNode(102, 10)
        // The cast fails unless the server reports an available next node; here it is program 2,
        // and the track is in progress.
        assertEquals(2, (next.nextNode as LearningItemNextNodeModel.NextNode.Available).item.id)
        assertEquals(StatusMaterial.IN_PROGRESS, next.trackStatus)
    }

    @Test
    fun unsentStatisticsAreSentFirst() = runBlocking {
        val provider = app.assembly.getInstance(LearningProgramsCompoundProvider::class.java)
        // An offline completion for material 501 is stored locally before any fetch.
        provider.addMaterialStatistic(ProgramMaterialOfflineStatistic().apply {
            id = 501
            type = "video"
            status = "completed"
            percent = 100
        })

        repository.fetch(102)

        val stored: List<JsonObject> = app.server.store.list("lp_material_statistics")
        // The server stores one statistic for user 7, material 501, percent 100, so the offline
        // record was sent during fetch.
        assertEquals(listOf("7 501 100"), stored.map { "${it["user_id"]} ${it["material_id"]} ${it["percent"]}" })
        // A sent statistic is removed from the local offline list.
        assertEquals(emptyList<Int>(), provider.getOfflineStatistics().map { it.id })
    }
}
