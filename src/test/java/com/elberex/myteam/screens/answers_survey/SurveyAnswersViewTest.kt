/*
 * Checks a member's survey answers screen, opened from my team as dan, and the details screen that
 * walks the answers one at a time. Texts are collected from the view tree. A click on an answer is
 * fed to the presenter as ComponentData holding the row's id. The details presenter's position and
 * its previous action are then driven directly.
 */
package com.elberex.myteam.screens.answers_survey

import com.elberex.TestApp
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.open
import com.elberex.myteam.openTeamAs
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.elberex.myteam.screens.answers_survey_details.SurveyAnswersDetailsScreen
import com.elberex.tasks.currentScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M10: a member's answers to a survey with their comments, and one by one on the question screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SurveyAnswersViewTest {

    @Test
    fun showsTheMembersAnswers() {
        val modules = openTeamAs("dan")
        val screen = modules.open(MyTeamAndroidRouter.toSurveyAnswersScreen(601, 12, 11)) as SurveyAnswersScreen
        idle()
        val shown = texts(screen.view.root)
        // The whole list of texts is the failure message, so a mismatch shows everything that was
        // found.
        assertTrue(shown.toString(), shown.containsAll(listOf("Onboarding survey", "How clear was your first week?", "Very clear", "The buddy helped a lot")))

        // the second answer opens the answers one by one, at that answer, read only
        screen.presenter.onAnswerClick(screen.view.recyclerView.let { (it.adapter as SurveyAnswersAdapter) }.run {
            // The id 1 becomes position 1 on the details screen, as the assertion below confirms.
            com.elberex.core.data.ComponentData { +com.elberex.core.data.IdComponent(1) }
        })
        idle()
        val details = modules.currentScreen as SurveyAnswersDetailsScreen
        assertEquals(1, details.presenter.currentPosition)
        // getQuestion(1) returns the question at that position, and the !! fails if there is none.
        assertEquals("What would you change?", details.presenter.getQuestion(1)!!.title)
        // an answer without a comment shows the option alone, no empty comment box, and no verdict
        texts(details.view.root).let { assertTrue(it.toString(), "More product training" in it && "—" !in it && "Wrong" !in it) }
        // the first answer: the option given and the member's own comment, no reviewer's
        details.presenter.onPrevClick()
        idle()
        val answer = texts(details.view.root)
        // The check also fails if the reviewer's comment label shows.
        assertTrue(answer.toString(), answer.containsAll(listOf("Very clear", "The buddy helped a lot")) && "Reviewer's comment" !in answer)
    }
}
