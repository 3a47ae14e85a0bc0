/*
 * Checks that a learning program's web address becomes the app's own link, after logging in each
 * time. The first case goes through the general web converter for an app that was not running,
 * then opens the link it gives, so conversion and routing are checked together. The second calls
 * the learning-programs converter directly for a running app and adds a comment target.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.TestApp
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.learningprograms.openLearningModule
import com.elberex.logIn
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.parser.WebUrlConverterImpl
import com.elberex.tasks.currentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L2: a program's web link opens its page; a learning programs link names the program and its comment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramUrlConverterTest {

    @Test
    fun aProgramsWebLinkOpensItsPage() {
        logIn()
        // The host and the segment before "lp" are dropped, and module 102 with program 1 become
        // the learning items path for program 1.
        val link = WebUrlConverterImpl().convert("http://127.0.0.1:18080/1/lp/102/1", ApplicationState.KILLED_APP).stringUrl
        assertEquals("elberex://app/learning_items/102/program/1", link)
        assertTrue(openLearningModule(link).currentScreen is LearningProgramDetailsScreen)
    }

    /** A learning programs link: the module and program, the comment it points at, one screen in a running app. */
    @Test
    fun convertsAProgramsLinkWithItsComment() {
        logIn()
        // The query's target and commentId become trailing path parts, comments then 3. The
        // running app state adds the single_screen flag.
        val url = Url("http://127.0.0.1:18080/lp/102/7?target=comments&commentId=3")
        assertEquals(
            "elberex://app/learning_programs/102/program/7/comments/3?single_screen=true",
            LearningProgramUrlConverter().convert(url, ApplicationState.RUNNING_APP)!!.stringUrl
        )
    }
}
