/*
 * Starts the tag picker for category 1 with a callback that stores the picked tag. The test checks
 * that the one tag is the only text shown, then taps it. It verifies that the callback received
 * the tag and that the items list is current again.
 */
package com.elberex.learningprograms.screens.tags

import com.elberex.TestApp
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L21: the tag picker lists the tags of a category's items and hands the picked one back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearnProgramTagsScreenTest {

    @Test
    fun picksATagOfTheCategory() {
        val modules = openLearningModule()
        var picked: String? = null
        modules.learningRouter.startTagsScreen(1) { picked = it }
        idle()
        val screen = modules.currentScreen as LearnProgramTagsScreen
        // This is an exact list comparison, so any header or extra tag would fail it.
        assertEquals(listOf("Basics"), texts(screen.view.root))
        tap(screen.view.root, "Basics")
        assertEquals("Basics", picked)
        assertTrue(modules.currentScreen is LearningItemsListScreen)
    }
}
