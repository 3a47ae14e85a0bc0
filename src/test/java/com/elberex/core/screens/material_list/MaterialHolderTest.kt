/*
 * Checks how MaterialHolder fills a row for tests, events, learning items and unavailable
 * materials, and that a tap reaches the presenter. The presenter stub records clicks and treats a
 * material named Selected as selected. row builds a row by hand with the view ids the holder looks
 * up. bind creates a holder with scores shown and runs updateState. The last test does the same
 * for MaterialHolderDs, which passes the bound ComponentData to a callback.
 */
package com.elberex.core.screens.material_list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.MaterialListBean
import com.elberex.core.data.MaterialStatus
import com.elberex.core.data.ResultType
import com.elberex.core.data.TitleComponent
import com.elberex.core.view.MaterialComponentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** C17: a material row shows its material and a tap reaches the list presenter's onMaterialClick. */
@RunWith(RobolectricTestRunner::class)
class MaterialHolderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val clicked = mutableListOf<MaterialListBean>()
    private val presenter = object : MaterialCommonListPresenter<Any, Any, Any, Any>() {
        override fun onMaterialClick(material: MaterialListBean) {
            clicked += material
        }

        override fun isMaterialSelected(material: MaterialListBean) = material.name == "Selected"
    }

    /**
     * These are the only ids in the row, so every view the holder finds must be one of them.
     */
    private fun row(): View = LinearLayout(context).apply {
        addView(ElberexImageComponentView(context).apply { id = R.id.icon })
        listOf(R.id.title, R.id.date, R.id.attempts).forEach { addView(TextView(context).apply { id = it }) }
        addView(AppCompatImageView(context).apply { id = R.id.is_new })
    }

    private fun bind(material: MaterialListBean, isForMyTeam: Boolean = false): MaterialHolder<*> =
        MaterialHolder(row(), presenter, showScores = true, isForMyTeam = isForMyTeam).apply { updateState(material) }

    private fun text(holder: MaterialHolder<*>, id: Int) = holder.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTestAndReportsClick() {
        val test = MaterialListBean("Final test", ResultType.Test, MaterialStatus.PASSED, isNew = true,
            userScore = 7, maxScores = 10, turns = 3, currentTurn = 1, startDate = 1_700_000_000_000)
        val holder = bind(test)
        assertEquals("Final test", text(holder, R.id.title))
        // Score, maximum and attempts combine as 7/10 points, attempt 1 of 3, and the date stays
        // visible because the test is not under check.
        assertEquals("7/10 points, attempt 1 of 3", text(holder, R.id.attempts))
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.is_new).visibility)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.date).visibility)
        holder.itemView.performClick()
        assertEquals(listOf(test), clicked)
    }

    @Test
    fun checkingTestHidesDateAndSaysUnderCheck() {
        // A test under check shows the under-check text in place of attempts and hides its date.
        val holder = bind(MaterialListBean("T", ResultType.Test, MaterialStatus.NOT_PASSED_YET, isChecking = true, startDate = 5))
        assertEquals(context.getString(R.string.common_test_results_under_check_text), text(holder, R.id.attempts))
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.date).visibility)
    }

    @Test
    fun teamViewDimsNotPassedTestAndResetsOnRebind() {
        val holder = bind(MaterialListBean("T", ResultType.Test, MaterialStatus.NOT_PASSED_YET), isForMyTeam = true)
        // In the team view a test that is not passed is dimmed to 0.4 alpha. Binding a passed test
        // to the same holder must restore alpha to 1, because holders are reused.
        assertEquals(0.4f, holder.itemView.alpha)
        holder.updateState(MaterialListBean("T", ResultType.Test, MaterialStatus.PASSED))
        assertEquals(1f, holder.itemView.alpha)
    }

    @Test
    fun eventStateAndSelection() {
        // The approved text is expected for this PASSED event; selection follows
        // isMaterialSelected, which matches on the name.
        val holder = bind(MaterialListBean("Selected", ResultType.Events, MaterialStatus.PASSED, currentTurn = 2))
        assertEquals(context.getString(R.string.myteam_events_approved_text), text(holder, R.id.attempts))
        assertTrue(holder.itemView.isSelected)
    }

    @Test
    fun learningItemProgressWithLowercasedDeadline() {
        val holder = bind(MaterialListBean("L", ResultType.LearningItems, MaterialStatus.PASSED, currentTurn = 45,
            deadlineTitleInfo = "Passed In Time" to R.color.correct))
        // For learning items, currentTurn is shown as a percentage, followed by a comma and the
        // lowercased deadline title: 45 and Passed In Time give 45%, passed in time.
        assertEquals("45%, passed in time", text(holder, R.id.attempts))
    }

    @Test
    fun unavailableMaterialGreysItsTitle() {
        val holder = bind(MaterialListBean("L", ResultType.Survey, MaterialStatus.PASSED, isAvailable = false))
        // The title of an unavailable material takes the description_text color.
        assertEquals(ContextCompat.getColor(context, R.color.description_text),
            holder.itemView.findViewById<TextView>(R.id.title).currentTextColor)
    }

    @Test
    fun componentRowReportsItsDataAndFillsTheCard() {
        val reported = mutableListOf<ComponentData>()
        val card = MaterialComponentView(context).apply { id = R.id.material_view }
        val itemView = LinearLayout(context).apply { addView(card) }
        // The click must report the very ComponentData instance that was bound.
        val holder = MaterialHolderDs(itemView, { reported += it }, presenter)
        val data = ComponentData().apply { +TitleComponent("Longread") }
        holder.updateState(data)
        assertEquals("Longread", card.findViewById<TextView>(R.id.title).text.toString())
        itemView.performClick()
        assertSame(data, reported.single())
    }
}
