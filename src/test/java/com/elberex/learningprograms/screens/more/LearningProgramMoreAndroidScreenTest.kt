/*
 * Two tests. The first routes to the more screen for category 2 and reads the group headers and
 * item titles from its root view. The second calls the screen's static query builder directly with
 * the filter dialog's checkbox array, so it needs no UI. The array is indexed by the dialog's own
 * index constants and is sized 7 here.
 */
package com.elberex.learningprograms.screens.more

import com.elberex.TestApp
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ComponentData
import com.elberex.core.providers.filter.FilterController
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.main.ProgramsFilterDialog
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L21: a category's programs and tracks in a group each (SearchAdapter), sorted and filtered as the filter dialog says. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramMoreAndroidScreenTest {

    @Test
    fun listsTheCategoryByGroup() {
        val modules = openLearningModule()
        // A new, empty FilterController and false are passed in, and idle() lets the screen's load
        // finish before its texts are read.
        modules.learningRouter.startLearnProgramMoreScreen(2, FilterController<ComponentData>(), false)
        idle()
        val shown = texts((modules.currentScreen as LearningProgramMoreAndroidScreen).root)
        assertTrue(shown.containsAll(listOf("Learning programs", "Negotiation basics", "Learning tracks", "Sales track")))
    }

    @Test
    fun theDialogsChoicesBecomeTheQuery() {
        // With only the by-default choice set, the query keeps the category id, uses the default
        // sort and leaves status null rather than an empty list.
        val byDefault = BooleanArray(7).apply { this[ProgramsFilterDialog.BY_DEFAULT_INDEX] = true }
        with(LearningProgramMoreAndroidScreen.query(3, byDefault)) {
            assertEquals(3, categoryId)
            assertEquals(LearningItemFilterQuery.Sort.Default, sort)
            assertNull(status)
        }
        // One sort choice plus two status choices. The rating-decreasing index maps to the Mark
        // sort, and the on-review and success indexes map to ON_CHECKING and SUCCESS, in that
        // order.
        val chosen = BooleanArray(7).apply {
            this[ProgramsFilterDialog.RATING_DECREASING_INDEX] = true
            this[ProgramsFilterDialog.ON_REVIEW_INDEX] = true
            this[ProgramsFilterDialog.SUCCESS_INDEX] = true
        }
        with(LearningProgramMoreAndroidScreen.query(3, chosen)) {
            assertEquals(LearningItemFilterQuery.Sort.Mark, sort)
            assertEquals(listOf(StatusMaterial.ON_CHECKING, StatusMaterial.SUCCESS), status)
        }
    }
}
