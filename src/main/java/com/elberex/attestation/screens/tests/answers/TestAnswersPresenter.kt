/*
 * Reads the rebuilt answers on an IO thread. Then, on the main thread, it sets the title, hands
 * the questions and review settings to the shared question presenter, and opens the requested
 * question. If there are no answers, or the read throws, onEmptyAnswers runs instead.
 */
package com.elberex.attestation.screens.tests.answers

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.tests.process.AttestationPresenter
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The answers of a taken test, question by question from the one tapped in its results: the
 * user's picks, the right answers as the test's settings allow, and the recommendations.
 */
class TestAnswersPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter
) : CertificationPresenter<AttestationAndroidRouter, TestAnswersView, TestAnswersInteractor, TestAnswersArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
) {
    override fun viewCreated() {
        super.viewCreated()
        addDisposable(Single.fromCallable { interactor.getAnswers(arguments.id, arguments.best) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answers ->
                view.setTitle(answers.name)
                // Returns before the settings are set, so an empty list never reaches coerceIn
                // with lastIndex -1, which would throw.
                if (answers.questions.isEmpty()) return@subscribe onEmptyAnswers()
                setSettings(
                    CertificationSettings(
                        questions = answers.questions,
                        showCorrectAnswersSetting = AttestationPresenter.answerVisibility(answers.settings.showCorrectAnswersSetting),
                        showAdviceSetting = answers.settings.showRecommendations,
                        isShowResultEnabled = true
                    )
                )
                // Clamps the tapped position. For example, position 7 with 5 questions opens index
                // 4, and a negative position opens 0.
                view.showQuestion(arguments.position.coerceIn(0, answers.questions.lastIndex))
            }, { onEmptyAnswers() }))
    }

    /** Answers are only looked at here: any question may be gone back to. */
    override fun isStrictMode(): Boolean = false
}
