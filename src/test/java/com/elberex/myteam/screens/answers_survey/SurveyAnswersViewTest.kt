package com.elberex.myteam.screens.answers_survey

import com.elberex.TestApp
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.open
import com.elberex.myteam.openTeamAs
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M10: a member's answers to a survey with their comments. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SurveyAnswersViewTest {

    @Test
    fun showsTheMembersAnswers() {
        val screen = openTeamAs("dan").open(MyTeamAndroidRouter.toSurveyAnswersScreen(601, 12, 11)) as SurveyAnswersScreen
        idle()
        val shown = texts(screen.view.root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Onboarding survey", "How clear was your first week?", "Very clear", "The buddy helped a lot")))
    }
}
