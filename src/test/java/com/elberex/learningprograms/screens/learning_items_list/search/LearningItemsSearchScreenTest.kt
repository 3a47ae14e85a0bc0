/*
 * Covers search from two sides, both on module LEARNING_MODULE_ID. The screen side types into the
 * toolbar's search view and taps a result. The view model side calls its search, which returns
 * matches grouped by item type.
 */
package com.elberex.learningprograms.screens.learning_items_list.search

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LEARNING_MODULE_ID
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L5: the search lists what matches the query by group and opens a program; short or unmatched queries find nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningItemsSearchScreenTest {

    @Test
    fun findsAProgramAndOpensIt() {
        val modules = openLearningModule()
        modules.learningRouter.navigate(LearningProgramsRouter.toLearningItemsSearchScreen(LEARNING_MODULE_ID))
        idle()
        val screen = modules.currentScreen as LearningItemsSearchScreen
        val toolbar = screen.root.findViewById<ElberexToolbar>(R.id.toolbar)
        (toolbar.menu.findItem(R.id.search).actionView as CustomSearchView).setQuery("product", false)
        idle()
        assertTrue(texts(screen.root).contains("Product overview"))
        tap(screen.root, "Product overview")
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
    }

    @Test
    fun groupsMatchesByTypeAndIgnoresShortQueries() {
        openLearningModule()
        // The view model is taken from the assembly after the module opens and called directly, so
        // its grouping is checked without the screen.
        val viewModel = BaseApp.getApplication().assembly.getInstance(LearningItemsSearchViewModel::class.java)
        // search suspends, so runBlocking drives it on the test thread.
        runBlocking {
            // A two-letter query gives an empty map, and so does one that matches nothing.
            assertEquals(emptyMap<Any, Any>(), viewModel.search(LEARNING_MODULE_ID, "pr"))
            assertEquals(emptyMap<Any, Any>(), viewModel.search(LEARNING_MODULE_ID, "zzz"))
            val found = viewModel.search(LEARNING_MODULE_ID, "sales")
            // "sales" matches only the track, so a single key of type "trajectory" comes back.
            // Each key's value is the list of its matches.
            assertEquals(listOf("trajectory"), found.keys.map { it.type })
            assertEquals(listOf("Sales track"), found.values.flatten().map { it.title })
        }
    }
}
