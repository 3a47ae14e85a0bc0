/*
 * Checks the learning programs' local storage. A program written through the DAO is read back by
 * name, and a missing one reads as null. Updating longread pages replaces every page of each
 * longread named in the update while pages of other longreads stay.
 */
package com.elberex.learningprograms

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.ProgramMaterialLongreadPagesProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.j256.ormlite.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L18: the learning programs' local storage. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearnProgramsDaoProviderTest {
    /**
     * Captured when the test instance is built, after Robolectric has created the application.
     */
    private val assembly = BaseApp.getApplication().assembly

    @Test
    fun aStoredProgramIsReadBackByName() {
        val provider = assembly.getInstance(LearnProgramsDaoProvider::class.java)
        provider.getDao<Dao<LearningProgram, Int>, LearningProgram>(LearningProgram::class.java)
            .create(LearningProgram().apply { id = 4; name = "Safety" })

        assertEquals("Safety", provider.getLearningProgramName(4))
        // An id with no stored program gives null, not an exception.
        assertNull(provider.getLearningProgramName(5))
    }

    @Test
    fun updatingLongreadPagesReplacesAllPagesOfThatLongread() {
        val pages = assembly.getInstance(ProgramMaterialLongreadPagesProvider::class.java)
        // Pages a and b belong to longread 1, page c to longread 2.
        pages.update(listOf(page("a", 1), page("b", 1), page("c", 2)))

        // Updating with d alone removes a and b, the other pages of longread 1, and leaves
        // longread 2's c untouched.
        pages.update(listOf(page("d", 1)))

        assertEquals(listOf("d"), pages.getPagesByLongreadId(1).map { it.id })
        // Sorted because the lookup across several longreads gives no guaranteed order.
        assertEquals(listOf("c", "d"), pages.getPagesByLongreadIds(listOf(1, 2)).map { it.id }.sorted())
    }

    private fun page(id: String, longread: Int) = ProgramMaterialLongreadPage().apply {
        this.id = id
        longreadId = longread
    }
}
