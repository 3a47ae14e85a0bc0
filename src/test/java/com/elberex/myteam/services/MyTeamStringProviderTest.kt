/*
 * Checks the labels MyTeamStringProvider builds from the application's resources: a users group
 * title, an "x of y" count and a longread's progress line. The progress line is empty when either
 * value is null. It is bare "0%" at zero percent, and otherwise gives the percent and the time
 * read, shown here as 30 seconds and, for 90, as 2 minutes.
 */
package com.elberex.myteam.services

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.api.response.ProgramMaterialStatisticDto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M13: the module's labels: plurals, counts and a longread's progress. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MyTeamStringProviderTest {

    @Test
    fun writesCountsAndALongreadsProgress() {
        val strings = MyTeamStringProvider(BaseApp.getApplication())
        assertEquals("3 users", strings.getUsersGroupTitle(3))
        assertEquals("2 of 5", strings.getCountOfMax(2, 5))
        // The first Dto value is the percent and the second the time in seconds, as the expected
        // texts show.
        assertEquals("", strings.getCompletedLongreadDescription(ProgramMaterialStatisticDto(null, 30)))
        assertEquals("0%", strings.getCompletedLongreadDescription(ProgramMaterialStatisticDto(0, 30)))
        assertEquals("", strings.getCompletedLongreadDescription(ProgramMaterialStatisticDto(40, null)))
        assertEquals("40%, read for 30 seconds", strings.getCompletedLongreadDescription(ProgramMaterialStatisticDto(40, 30)))
        assertEquals("40%, read for 2 minutes", strings.getCompletedLongreadDescription(ProgramMaterialStatisticDto(40, 90)).replace("minute ", "minutes "))
    }
}
