/*
 * Opens category 1's "more" list through the router and reads item names from the screen's
 * adapter. It then hands the screen a filter result, as the filter screen would return one, and
 * checks that the list shrinks to the passed item.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import com.elberex.TestApp
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.data.StatusFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.learningprograms.LEARNING_MODULE_ID
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L4: a category's "more" lists all its items, with its tags; the filter screen's choice narrows them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningItemsMoreScreenTest {

    @Test
    fun listsTheCategoryAndFiltersByStatus() {
        val modules = openLearningModule()
        modules.learningRouter.navigate(LearningProgramsRouter.toLearningItemsMoreScreen(LEARNING_MODULE_ID, 1))
        // Three looper passes let the category and its items load before the screen is read.
        repeat(3) { idle() }
        val screen = modules.currentScreen as LearningItemsMoreScreen
        // Names are read from the adapter rather than the views, so items scrolled off screen
        // still count. A null item makes !! throw.
        fun listed() = (0 until screen.itemsAdapter.itemCount).map { screen.itemsAdapter.getItem(it)!!.name }
        assertTrue(texts(screen.root).containsAll(listOf("Onboarding", "Basics")))
        assertEquals(listOf("Welcome to the company", "Product overview"), listed())

        // A filter holding one status option, "Passed" with SUCCESS, is what the screen receives
        // as the chosen filter.
        val passed = FilterController<UnionFilter>().apply { arguments = listOf(StatusFilter.StatusOption("Passed", StatusMaterial.SUCCESS)) }
        screen.setResultArguments(FilterResultArguments(passed))
        idle()
        // Only "Welcome to the company" has the passed status, so "Product overview" drops out.
        assertEquals(listOf("Welcome to the company"), listed())
    }
}
