/*
 * One router serves two kinds of module. start reads the module's configured type, and that type
 * decides both the list's mode and where a test link leads. The list is always the root; every
 * other method either pushes a screen over it (forward) or swaps the top one (replace), handing
 * the screen its arguments object.
 */
package com.elberex.attestation

import com.elberex.attestation.deeplinks.AttestationUrlConverter
import com.elberex.attestation.screens.competencies.competencies_answers.CompetenciesAnswersArguments
import com.elberex.attestation.screens.competencies.competencies_answers.CompetenciesAnswersScreen
import com.elberex.attestation.screens.competencies.competencies_answers_grid.CompetenciesAnswersGridArguments
import com.elberex.attestation.screens.competencies.competencies_answers_grid.CompetenciesAnswersGridScreen
import com.elberex.attestation.screens.list.AttestationListArguments
import com.elberex.attestation.screens.list.AttestationListScreen
import com.elberex.attestation.screens.tests.answers.TestAnswersArguments
import com.elberex.attestation.screens.tests.answers.TestAnswersScreen
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridArguments
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridScreen
import com.elberex.attestation.screens.tests.process.AttestationArguments
import com.elberex.attestation.screens.tests.process.AttestationScreen
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The screens of the evaluations module (its tests by level) and of the competencies module (its
 * competency tests). A link "test/{id}" opens a test above the list: in evaluations the test to
 * take, in competencies its results.
 */
class AttestationAndroidRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>,
    private val configurationManager: ConfigurationManager
) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        // Competencies mode holds only when the module's configuration exists and its type equals
        // COMPETENCIES; a missing configuration or any other type gives the evaluations behavior.
        val competencies = configurationManager.getModuleConfiguration(module.id)?.type == COMPETENCIES
        // The root is set before any link is handled, so the linked screen sits above the list and
        // back returns to it.
        setRoot(AttestationListScreen::class.java, AttestationListArguments(module.id, competencies))
        // Each nextSegmentOrNull read takes the link's next segment: the first must be the test
        // segment and the second the id. Example: "test/42" in a competencies module opens the
        // results of test 42, while "test/abc" or a bare "test" leaves only the list.
        if (deeplink?.nextSegmentOrNull != AttestationUrlConverter.SEGMENT_TEST) return
        val id = deeplink.nextSegmentOrNull?.toIntOrNull() ?: return
        if (competencies) startCompetencyResults(id) else startTest(id)
    }

    /** Takes test [id] (its results instead when no turns are left). */
    fun startTest(id: Int) = forward(AttestationScreen::class.java, AttestationArguments(id))

    /** Test [id] is to be taken again in place of the screen on top. */
    fun restartTest(id: Int) = replace(AttestationScreen::class.java, AttestationArguments(id))

    /** The results of test [id] (the best attempt's, or the last one's) in place of the screen on top. */
    fun showTestResults(id: Int, best: Boolean) = replace(TestAnswersGridScreen::class.java, TestAnswersGridArguments(id, best))

    /**
     * Like showTestResults, but the screen is pushed, so the screen below stays reachable by back.
     */
    fun startTestResults(id: Int, best: Boolean) = forward(TestAnswersGridScreen::class.java, TestAnswersGridArguments(id, best))

    fun startTestAnswers(id: Int, best: Boolean, position: Int) =
        forward(TestAnswersScreen::class.java, TestAnswersArguments(id, best, position))

    fun startCompetencyResults(id: Int) =
        forward(CompetenciesAnswersGridScreen::class.java, CompetenciesAnswersGridArguments(id))

    fun startCompetencyAnswers(id: Int, position: Int) =
        forward(CompetenciesAnswersScreen::class.java, CompetenciesAnswersArguments(id, position))

    /**
     * These are the values of the module configuration's type for the two kinds of module this
     * router serves.
     */
    companion object {
        const val EVALUATIONS = "evaluations"
        const val COMPETENCIES = "competencies"
    }
}
