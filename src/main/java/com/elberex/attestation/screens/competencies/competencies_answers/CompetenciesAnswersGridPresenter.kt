/*
 * Loads the stored answers of one competency test and shows them, for review, through the shared
 * certification question screen. Creating the view resets the retry counter and calls
 * reloadAnswers. That method reads the merged test settings synchronously, then fetches the
 * answers on the io scheduler and shows a progress indicator while the fetch runs. When questions
 * come back, they are turned into CertificationSettings and handed to setSettings before the view
 * jumps to arguments.position. An empty result is reported to analytics and handed to
 * onEmptyAnswers.
 */
package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.db.competencies.CompetenciesTestSettings
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CompetenciesAnswersGridPresenter : CertificationPresenter<AttestationAndroidRouter,
        CompetenciesAnswersGridView,
        CompetenciesAnswersInteractor,
        CompetenciesAnswersArguments>(
    BaseApp.application.assembly.getInstance(TimeController::class.java),
    BaseApp.application.assembly.getInstance(StrictModeHandler::class.java),
    BaseApp.application.assembly.getInstance(ConfigurationManager::class.java),
    BaseApp.application.assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java),
    BaseApp.application.assembly.getInstance(TimeFormatter::class.java)
) {

    private val analyticService = BaseApp.application.assembly.getInstance(AttestationAnalyticService::class.java)
    /**
     * Counts reload clicks since the view was created, and limits how often the user can retry
     * before the screen closes.
     */
    private var loadCounter = 0

    override fun viewCreated() {
        super.viewCreated()

        loadCounter = 0
        reloadAnswers()
    }

    private fun reloadAnswers() {
        // Settings are read on the calling thread before the subscription starts, so the callback
        // below captures them once per reload.
        val testSettings: CompetenciesTestSettings = interactor.getTestSettings(arguments.id)
        addDisposable(interactor.getTestAnswers(arguments.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .subscribe { t: CompetencyAnswers?, u: Throwable? ->
                if (u == null) {
                    // Only a non-empty question list builds settings; an empty one goes to the
                    // analytics and onEmptyAnswers branch.
                    if (t!!.questions.isNotEmpty()) {
                        for (question in t.questions) {
                        }
                        val settings: CertificationSettings = CertificationSettings(
                            questions = t.questions,
                            shouldShuffleOptions = true,
                            showCorrectAnswersSetting = when(testSettings.showCorrectAnswersSetting) {
                                1 -> CertificationSettings.AnswerVisibility.Hidden
                                3 -> CertificationSettings.AnswerVisibility.OnlyFailed
                                else -> CertificationSettings.AnswerVisibility.Visible
                            },
                            isShowResultEnabled = true,
                            showAdviceSetting = testSettings.showRecommendations
                        )
                        // Settings are applied first, so the questions are in place before the
                        // view is asked to show the one at arguments.position.
                        setSettings(settings)
                        view.showQuestion(arguments.position)
                    } else {
                        analyticService.sendProfTestEmptyQuestionsOrAnswersEvent()
                        onEmptyAnswers()
                    }
                }
            })
    }

    override fun onReloadAnswersClick() {
        super.onReloadAnswersClick()

        // Trace: the first click sees 0 and the second sees 1, so neither goes back; the third
        // sees 2 and calls back(). The reload below still runs after that.
        if (loadCounter > 1) {
            back()
        }

        loadCounter++
        reloadAnswers()
    }

    /**
     * Always non-strict, so this answer review never runs under the strict-mode rules.
     */
    override fun isStrictMode(): Boolean {
        return false
    }

    /**
     * The submitted items are ignored; finishing only navigates back.
     */
    override fun onFinishClick(items: List<Question<*>>) {
        router.back()
    }
}
