/*
 * Tests the filter screen with a controller holding the required-only filter and a sort group of
 * the test's own, over two items of which one is required. openFilterScreen puts a list screen
 * under the filter screen. Done then returns to it, and the list screen receives the result
 * through setResultArguments. rows lays out the RecyclerView so view holders exist, and click taps
 * the holder of the row with a given title. The tests cover the options returned, a rule that
 * disables and unselects a conflicting option, and clear resetting each group.
 */
package com.elberex.core.screens.filter

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C13: the filter screen returns the options chosen; options turn unavailable and are cleared by the rules. */
@RunWith(RobolectricTestRunner::class)
class FilterScreenTest {
    class ListScreen : ElberexScreen() {
        var result: ResultScreenArguments? = null

        /**
         * Keeps whatever the filter screen passes back, so a test can read it after done.
         */
        override fun setResultArguments(arguments: ResultScreenArguments?) {
            result = arguments
        }
    }

    /**
     * One required and one not required item make up sourceItems below.
     */
    class Item(private val required: Boolean) : RequiredFilter.Filter {
        override fun isRequired() = required
        override fun getContentType() = "tests"
    }

    /** Sorting: "By deadline" can't go with "Required only" (a rule of the test's own). */
    class SortFilter : Filter<UnionFilter> {
        /**
         * Sorting leaves the items unchanged; only its options and their rule matter here.
         */
        override fun apply(items: List<UnionFilter>, arguments: List<FilterOption>) = items
        /**
         * The lambda decides availability: By deadline is allowed only while no RequiredOption is
         * among the chosen options, and Default is always allowed.
         */
        override fun createOptions(items: List<UnionFilter>) = FilterGroup(
            title = "Sort",
            order = 5,
            type = FilterGroup.TYPE_SINGLE,
            options = listOf(FilterOption("Default"), FilterOption("By deadline"))
        ) { option, chosen -> option.title != "By deadline" || chosen.none { it is RequiredFilter.RequiredOption } }
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val module = object : ScreenModule<BaseRouter, ModuleArguments?>() {
        override fun getId() = 1
    }.apply { router = BaseRouter(Router()).also { it.module = this } }

    private val controller = FilterController<UnionFilter>().apply {
        addFilter(RequiredFilter(activity))
        addFilter(SortFilter())
        sourceItems = listOf(Item(true), Item(false))
    }

    private fun openFilterScreen(): FilterScreen {
        module.router.forward(ListScreen::class.java)
        module.router.forward(FilterScreen::class.java, FilterScreenArguments(controller))
        val screen = module.router.currentScreen as FilterScreen
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        screen.view.initAndroidView(content, null, activity)
        content.addView(screen.view.root)
        screen.created()
        screen.showed()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun FilterScreen.rows(): List<ComponentData> {
        val list = view.root.findViewById<RecyclerView>(R.id.list)
        // Measuring and laying out at 1000 by 5000 pixels binds the rows, so
        // findViewHolderForAdapterPosition finds a holder for each of them.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (list.adapter as FilterAdapter).items
    }

    private fun FilterScreen.click(title: String) {
        val list = view.root.findViewById<RecyclerView>(R.id.list)
        // indexOfFirst gives -1 for a missing title, and the holder lookup then fails with a null
        // error.
        val position = rows().indexOfFirst { it[TitleComponent::class.java]?.title == title }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun FilterScreen.row(title: String) = rows().first { it[TitleComponent::class.java]?.title == title }

    @Test
    fun theChosenOptionsGoBackToTheList() {
        val screen = openFilterScreen()
        screen.click("Required only")
        screen.view.root.findViewById<android.view.View>(R.id.done).performClick()

        val list = module.router.currentScreen as ListScreen
        val result = list.result as FilterResultArguments
        // Only the required option, built with an empty string, is expected back; the sort group's
        // default choice is not among the arguments.
        assertEquals(listOf(RequiredFilter.RequiredOption("")), result.filterController.arguments)
        assertTrue(controller.hasFilters())
    }

    @Test
    fun anOptionThatCantGoWithTheChosenOnesIsUnavailableAndUnselected() {
        val screen = openFilterScreen()
        // Default starts out selected as the sort group's default.
        assertTrue(screen.row("Default").contains(IsSelectedComponent))
        screen.click("By deadline")
        assertTrue(screen.row("By deadline").contains(IsSelectedComponent))

        // Choosing Required only must disable By deadline and drop its selection, and a later
        // click on By deadline must not select it.
        screen.click("Required only")

        assertFalse(screen.row("By deadline").contains(IsEnabledComponent))
        assertFalse(screen.row("By deadline").contains(IsSelectedComponent))
        screen.click("By deadline")
        assertFalse(screen.row("By deadline").contains(IsSelectedComponent))
    }

    @Test
    fun clearResetsEveryGroupToItsDefault() {
        val screen = openFilterScreen()
        screen.click("Required only")
        screen.click("By deadline")

        // Clear is called directly on the presenter. It must unselect Required only, select
        // Default again and re-enable By deadline.
        screen.presenter.onClearClick()

        assertFalse(screen.row("Required only").contains(IsSelectedComponent))
        assertTrue(screen.row("Default").contains(IsSelectedComponent))
        assertTrue(screen.row("By deadline").contains(IsEnabledComponent))
        screen.view.root.findViewById<android.view.View>(R.id.done).performClick()
        // After clear, done returns an empty argument list.
        assertEquals(emptyList<FilterOption>(), ((module.router.currentScreen as ListScreen).result as FilterResultArguments).filterController.arguments)
    }
}
