/*
 * Runs one attempt through the shared question presenter. viewCreated registers for SyncDone and
 * loads the test off the main thread. onTestLoaded then either hands off to the results, when no
 * turns are left, or starts the attempt and turns the stored questions into display items. A load
 * that fails or yields no questions calls onNotStored, which syncs at most once. The end of that
 * sync, seen as SyncDone or through its error callback, reloads the test, and a second miss shows
 * the load error. onFinishClick collects the picks, ends the session on IO, and only then routes
 * to this attempt's results.
 */
package com.elberex.attestation.screens.tests.process

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.beans.FullTest
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.commonresources.data.api.Image
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.finaltest.data.common.McqOptionItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Taking a test: the attempt starts as the test loads (its turn counted, the test no longer new),
 * and finishing stores the answers and shows this attempt's results in place of the test. With
 * no turns left the results show at once. A test not stored yet (a link on a fresh start) shows
 * after the module's sync, as the list does. Questions that could not be loaded can be loaded again
 * (a sync), or the screen left.
 */
class AttestationPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter,
    private val settingsProvider: TestSettingsProvider,
    private val stringProvider: AttestationStringResourceProvider,
    private val isNewProvider: AttestationIsNewProvider,
    private val statisticProvider: TestStatisticProvider,
    private val analyticService: AttestationAnalyticService,
    private val eventBus: AppEventBus
) : CertificationPresenter<AttestationAndroidRouter, AttestationAndroidView, AttestationInteractor, AttestationArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
) {
    /**
     * Set only once the attempt has started; onFinishClick does nothing while it is null.
     */
    private var test: FullTest? = null
    /**
     * The value returned by incrementTurnsCount for this attempt, passed on with its answers when
     * the session ends.
     */
    private var currentTurn = 0
    /** Whether the module's sync was awaited once for a test not stored yet, and is awaited now. */
    private var synced = false
    private var waitsForSync = false
    /**
     * Every SyncDone reaches this listener; onSyncDone drops the ones this screen isn't waiting
     * for.
     */
    private val syncListener = AppEventListener { if (it is CoreEvents.SyncDone) onSyncDone() }

    override fun viewCreated() {
        super.viewCreated()
        eventBus.addListener(syncListener)
        loadTest()
    }

    override fun destroy() {
        // Removed so the bus no longer refers to this presenter through the listener.
        eventBus.removeListener(syncListener)
        super.destroy()
    }

    /** Starts the module's sync (or awaits the one running); the test is loaded again when it ends. */
    private fun onNotStored() {
        // On a second miss, synced is already true, so the error shows instead of a repeated sync.
        // The lambda passed to it goes back.
        if (synced) return view.showLoadAnswersError { back() }
        synced = true
        waitsForSync = true
        // onEndUpdate does nothing, because SyncDone brings the reload. onError calls onSyncDone
        // itself on the main thread, so a failed sync still leads to one reload.
        interactor.synchronizationService.sync(object : UpdateListener {
            override fun onEndUpdate() = Unit

            override fun onError(ex: Exception) {
                AndroidSchedulers.mainThread().scheduleDirect { onSyncDone() }
            }
        })
    }

    private fun onSyncDone() {
        // Nothing happens while the screen is not waiting or a sync is still running. The flag is
        // cleared before loading, so a SyncDone together with an onError call reload only once.
        if (!waitsForSync || interactor.synchronizationService.inProgress()) return
        waitsForSync = false
        loadTest()
    }

    private fun loadTest() {
        // Progress shows while getTest runs and hides when it ends either way. Any error thrown by
        // getTest goes to onNotStored.
        addDisposable(Single.fromCallable { interactor.getTest(arguments.id) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.fadeInProgress() }
            .doFinally { view.fadeOutProgress() }
            .subscribe({ onTestLoaded(it) }, { onNotStored() }))
    }

    private fun onTestLoaded(test: FullTest) {
        // A stored test with no questions is treated like one not stored yet, so it too gets one
        // sync.
        if (test.questions.isEmpty()) {
            onNotStored()
            return
        }
        // Checked before a turn is counted. For example, turnsCount 3 with currentTurn 3 opens the
        // best results (true) and starts no attempt, while currentTurn 2 goes on to a new attempt.
        if (statisticProvider.getOrCreate(test.id).currentTurn >= test.test.turnsCount) {
            router.showTestResults(test.id, true)
            return
        }
        // The attempt starts here. The turn is counted and the session opened before anything is
        // shown, so leaving after this point still uses up the turn.
        this.test = test
        currentTurn = interactor.incrementTurnsCount(test.id)
        interactor.startSession(test.id)
        if (test.test.isNew) isNewProvider.add(test.id, AttestationIsNewProvider.TESTS)
        analyticService.sendTestStartEvent()
        // Global settings are merged with the test's own, as on review. Shuffling and the time
        // limit are passed here, and the review screens don't pass them.
        val settings = settingsProvider.getSettings().merge(test.test.testSettings)
        view.setTitle(test.test.name)
        setSettings(
            CertificationSettings(
                questions = test.questions.map(::toQuestion),
                shouldShuffleOptions = settings.shuffleAnswers,
                showCorrectAnswersSetting = answerVisibility(settings.showCorrectAnswersSetting),
                showAdviceSetting = settings.showRecommendations,
                timeLimit = settings.timeLimit
            )
        )
        view.showQuestion(0)
    }

    /**
     * Items go in display order: an optional image preview, then either an editable comment field
     * for an open question or one answer per option.
     */
    private fun toQuestion(question: TestQuestion): Question<Item> {
        val items = mutableListOf<Item>()
        question.image?.takeIf { it.isNotEmpty() }?.let { items += ImagePreview(Image(it)) }
        // The hint and the last McqQuestion argument both follow this count. For example, 2 right
        // options give the multiple-answers hint and true, while 1 or 0 give the one-answer hint
        // and false. An open question takes the open hint whatever the count.
        val correct = question.options.count { it.isCorrect }
        if (question.isOpen) {
            // Editable (true), unlike on review, with the comment hint from stringProvider.
            items += CommentAnswer(question.id, question.text, stringProvider.commentAnswerHint, true)
        } else {
            question.options.forEach { option ->
                items += option.image?.let { ImageAnswer(option.id, Image(it), option.isCorrect) }
                    ?: McqAnswer(option.id, option.text, option.isCorrect)
            }
        }
        val hint = when {
            question.isOpen -> stringProvider.openQuestionText
            correct > 1 -> stringProvider.multipleAnswersText
            else -> stringProvider.oneAnswerText
        }
        return McqQuestion(question.id, question.text, items, hint, correct > 1)
    }

    /** Stores the attempt, then shows its results in place of the test. */
    override fun onFinishClick(items: List<Question<*>>) {
        val test = test ?: return
        // Maps each question id to the user's answers. An answered comment gives one item with the
        // trimmed text, and each selected option gives one item by its id. A question left blank
        // maps to an empty list rather than being left out, and with repeated ids the last one
        // wins.
        val answers = items.associate { question ->
            question.id to question.items.mapNotNull { item ->
                when {
                    item is CommentAnswer -> item.takeIf { it.isAnswered }?.let { McqOptionItem(it.id, it.userAnswerTrimmed) }
                    item is ToggleAnswer && item.isSelected -> McqOptionItem(item.id)
                    else -> null
                }
            }
        }
        analyticService.sendTestFinishEvent()
        // endSessionOnce reports through a callback, which Single.create turns into a success. So
        // the route to the results waits until the answers are stored. False opens this attempt,
        // the last one, rather than the best, and an error shows the load error.
        addDisposable(Single.create<Unit> { emitter ->
            interactor.endSessionOnce(true, test, answers, currentTurn) { emitter.onSuccess(Unit) }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ router.showTestResults(test.id, false) }, { view.showLoadAnswersError { back() } }))
    }

    /** Syncs, then loads the test again. */
    fun reloadTest() {
        // Success is moved to the main thread before loadTest runs, because loadTest touches the
        // view.
        interactor.reloadTest(object : EmitListener<Unit> {
            override fun onStart() = Unit

            override fun onSuccess(data: Unit, source: Source) {
                AndroidSchedulers.mainThread().scheduleDirect { loadTest() }
            }

            override fun onError(error: Throwable) {
                view.showLoadAnswersError { back() }
            }

            override fun onCompleted() = Unit
        })
    }

    override fun onReloadAnswersClick() {
        super.onReloadAnswersClick()
        // After the base handling, a sync runs and then the test loads again.
        reloadTest()
    }

    companion object {
        /** The setting's number as what review shows: 1 no right answers, 3 those of wrong answers, else all. */
        fun answerVisibility(setting: Int) = when (setting) {
            1 -> CertificationSettings.AnswerVisibility.Hidden
            3 -> CertificationSettings.AnswerVisibility.OnlyFailed
            else -> CertificationSettings.AnswerVisibility.Visible
        }
    }
}
