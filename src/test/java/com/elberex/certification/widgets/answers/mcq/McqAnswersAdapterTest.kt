/*
 * Tests the answer rows of a test question through a real RecyclerView in a fresh activity. The
 * show helper configures the adapter for single or multiple choice, and switches it into review
 * mode, which disables answering and shows verdicts. Taps go through the laid-out title views. The
 * checks cover the options' own isSelected flags and the listener calls kept in told. A free-text
 * answer must follow its field trimmed and report itself, and a results grid must show each
 * verdict's text.
 */
package com.elberex.certification.widgets.answers.mcq

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.certification.R
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.Result
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** CE1: the answer rows of a test question: picking options, typing an answer, the verdicts of a results grid. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class McqAnswersAdapterTest {
    /**
     * Each listener call as the item and the selection flag it was reported with.
     */
    private val told = mutableListOf<Pair<Item, Boolean>>()

    /**
     * A review grid gets answers disabled and answers shown; a normal question gets the reverse.
     */
    private fun show(items: List<Item>, multiple: Boolean = false, review: Boolean = false): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = McqAnswersAdapter(object : SelectionListener<Item> {
            override fun onSelect(item: Item, position: Int, isSelected: Boolean) {
                told += item to isSelected
            }
        }).apply {
            setMultipleAnswers(multiple)
            setAnswersEnabled(!review)
            setShowAnswers(review, CertificationSettings.AnswerVisibility.Visible)
            setItems(items)
        }
        return RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
            activity.setContentView(this)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun RecyclerView.tap(text: String) {
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.title) }.first { it.text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSingleChoiceKeepsOnePick() {
        val options = listOf(McqAnswer(1, "North", true), McqAnswer(2, "South", false))
        val list = show(options)
        list.tap("North")
        list.tap("South")
        assertEquals(listOf(false, true), options.map { it.isSelected })
        // Both taps are reported as selections; dropping the earlier pick is not reported, yet it
        // leaves North false and South true.
        assertEquals(listOf(options[0] to true, options[1] to true), told)
    }

    @Test
    fun aMultipleChoiceKeepsEveryPickAndDropsATappedOne() {
        val options = listOf(McqAnswer(1, "Helmet", true), McqAnswer(2, "Gloves", true), McqAnswer(3, "Umbrella", false))
        val list = show(options, multiple = true)
        list.tap("Helmet")
        list.tap("Umbrella")
        list.tap("Gloves")
        list.tap("Umbrella")
        // Helmet on, Umbrella on, Gloves on, Umbrella tapped again and off, giving true, true,
        // false.
        assertEquals(listOf(true, true, false), options.map { it.isSelected })
    }

    @Test
    fun aResultsGridTellsEachVerdict() {
        val list = show(listOf(
            Result(Result.Status.CORRECT, 2), Result(Result.Status.WRONG, hasRecommendation = true),
            Result(Result.Status.ANSWERED), Result(Result.Status.NOT_ANSWERED)
        ), review = true)
        // Each result gives its number and then its verdict text; the wrong answer with a
        // recommendation adds one more text.
        assertEquals(listOf("1.", "Correct, +2", "2.", "Wrong", "recommendation", "3.", "Answer given", "4.", "No answer"), texts(list))
    }

    @Test
    fun aFreeTextAnswerFollowsItsField() {
        val answer = CommentAnswer(7, "Why?", "Your answer", false)
        val list = show(listOf(answer))
        list.getChildAt(0).findViewById<EditText>(R.id.comment).setText("  Because  ")
        // Surrounding spaces are dropped in userAnswerTrimmed, and the edit is reported with the
        // answer marked as selected.
        assertEquals("Because", answer.userAnswerTrimmed)
        assertEquals(answer to true, told.last())
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.add_file_layer).visibility)
    }
}
