/*
 * Builds one learning program in memory and checks what LearningProgramHeaderMapper puts into the
 * header's component data: the id, the required mark, the deadline line with its two statuses and
 * text, the item model's points and status, and the tag titles. Each test starts from program()
 * and changes only the fields it looks at. The last test also writes a tag row through the app's
 * DAO provider, and a later map is expected to show that row's title.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.TestApp
import com.elberex.categories.data.db.TagTable
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.data.TagComponent
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTag
import com.elberex.learningprograms.data.models.LearningItemModel
import com.j256.ormlite.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L8: a stored program mapped to the header of its page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramHeaderMapperTest {

    /**
     * The shared fixture is a required program with 4 of 10 points, status in_progress and one tag
     * with id 2. It has no deadline, so a test that needs a deadline line sets one itself.
     */
    private fun program() = LearningProgram().apply {
        id = 3
        moduleId = 102
        name = "Negotiation basics"
        isRequired = true
        maxPoints = 10
        tags = arrayListOf(LearningProgramTag(2, "old name"))
        statistic = LearningProgramStatistic().apply { status = "in_progress"; points = 4 }
    }

    @Test
    fun requiredProgramWithARunningDeadline() {
        // The deadline is in seconds: the current millis divided by 1000, plus 10 days of 86400 s
        // each. This puts it ten days in the future.
        val program = program().apply { deadlineForPassingAt = System.currentTimeMillis() / 1000 + 10 * 86400 }
        val header = LearningProgramHeaderMapper().map(program)

        assertEquals(3, header[IdComponent::class.java]?.id)
        assertTrue(header.contains(IsNecessarilyComponent))
        val deadline = header[StatusWithTextComponent::class.java]!!
        // The program status comes from the statistic's "in_progress". The deadline status for a
        // date still ahead is expected to be ASSIGNED.
        assertEquals(StatusMaterial.IN_PROGRESS, deadline.status)
        assertEquals(StatusMaterial.ASSIGNED, deadline.deadlineStatus)
        // Only the prefix is checked, because the date after it depends on when the test runs. The
        // full text is passed as the failure message.
        assertTrue(deadline.text.toString(), deadline.text.toString().startsWith("Pass by "))
        val item = header[ItemComponent::class.java]!!.get() as LearningItemModel
        // Points(4, 10) pairs statistic.points with maxPoints from the fixture.
        assertEquals(LearningItemModel.Points(4, 10), item.points)
        assertEquals(StatusMaterial.IN_PROGRESS, item.status.status)
    }

    @Test
    fun noDeadlineNoDeadlineLine() {
        // With no deadline set and isRequired false, neither the deadline line nor the required
        // mark is expected.
        val header = LearningProgramHeaderMapper().map(program().apply { isRequired = false })
        assertNull(header[StatusWithTextComponent::class.java])
        assertFalse(header.contains(IsNecessarilyComponent))
    }

    @Test
    fun storedTagNamesWinOverTheProgramsOwn() {
        // Before any TagTable row exists, the title comes from the program's own tag list.
        assertEquals(listOf("old name"), tagNames(LearningProgramHeaderMapper().map(program())))

        // The DAO comes from the running app's assembly, so the row lands in the database the
        // mapper is expected to read.
        val daoProvider = BaseApp.getApplication().assembly.getInstance(LearnProgramsDaoProvider::class.java)
        val tags: Dao<TagTable, String> = daoProvider.getDao(TagTable::class.java)
        // The row carries the same two numbers as the fixture's moduleId (102) and its tag's id
        // (2). The same program mapped again is then expected to show the stored title.
        tags.create(TagTable(102, 2, "Sales skills"))
        assertEquals(listOf("Sales skills"), tagNames(LearningProgramHeaderMapper().map(program())))
    }

    private fun tagNames(header: com.elberex.core.data.ComponentData) =
        header[TagListComponent::class.java]!!.tags.map { it[TagComponent::class.java]!!.tagTitle }
}
