/*
 * Drives one test attempt through the shared certification presenter. loadTest fetches the
 * material, the current attempt number and the built questions on the IO dispatcher; onTestLoaded
 * keeps the first two for finishing and then shows the no-attempts dialog, shows the load error,
 * or starts the test. Finishing uploads pending answer files, ends the session, then opens the
 * result and grid screens. The dialog's buttons, reload and back all go through this presenter,
 * and the main scope is cancelled in destroy.
 */
package com.elberex.learningprograms.screens.test.process

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.UploadDialog
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.FileUploadApiService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * Taking a program's test: its questions are built from the module's database (the test's
 * sections, pools and random order); finishing uploads the files attached to the answers, grades
 * the attempt on the device, stores it (and sends it when online) and shows this attempt's results
 * grid in place of the test. With no attempts left, a dialog offers the results instead. Questions
 * that can't be built can be loaded again with the program, or the screen left.
 */
class ProgramMaterialTestPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter,
    private val analyticService: LearningProgramsAnalyitcService,
    private val filesApi: FileUploadApiService,
) : CertificationPresenter<LearningProgramsRouter, ProgramMaterialTestView, ProgramMaterialTestInteractor, ProgramMaterialTestArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
) {
    private val scope = MainScope()
    /**
     * Set only after a successful load; finishing before that does nothing.
     */
    private var material: LearningProgramMaterial? = null
    private var attempt = 1

    override fun viewCreated() {
        super.viewCreated()
        loadTest()
    }

    private fun loadTest() {
        scope.launch {
            view.fadeInProgress()
            val loaded = runCatching {
                withContext(Dispatchers.IO) {
                    val material = interactor.getMaterial(arguments.materialId)!!
                    Triple(material, interactor.getCurrentAttempt(material.id), interactor.getQuestions(material))
                }
            }
            // Progress is hidden on success and failure alike; a missing material (the !! throws)
            // or any other exception shows the load error with its reload action.
            view.fadeOutProgress()
            loaded.onSuccess { (material, attempt, questions) -> onTestLoaded(material, attempt, questions) }
                .onFailure { view.showLoadAnswersError() }
        }
    }

    private fun onTestLoaded(material: LearningProgramMaterial, attempt: Int, questions: List<Question<*>>) {
        this.material = material
        this.attempt = attempt
        view.setTitle(material.name)
        // With 3 attempts allowed, an attempt number of 4 or more opens the dialog offering
        // results or exit instead of the test.
        if (attempt > material.attemptsCount) {
            view.showTestDialog(
                material.id, material.name, view.context.getString(R.string.lp2_test_no_attempts_text), false,
                null, null, view.context.getString(R.string.lp2_test_results_button),
                view.context.getString(R.string.common_exit_button), null, null, null, 0
            )
            return
        }
        // A material with no buildable questions shows the load error, from which the program can
        // be reloaded.
        if (questions.isEmpty()) {
            view.showLoadAnswersError()
            return
        }
        analyticService.sendTestStartEvent(material.id, material.name, null)
        val settings = material.customSettings
        // Without custom settings the correct answers are visible and the time limit is 0; the
        // number 1 hides correct answers and 3 shows them only for failed questions.
        setSettings(
            CertificationSettings(
                questions = questions,
                showCorrectAnswersSetting = when (settings?.showCorrectAnswersSetting) {
                    1 -> CertificationSettings.AnswerVisibility.Hidden
                    3 -> CertificationSettings.AnswerVisibility.OnlyFailed
                    else -> CertificationSettings.AnswerVisibility.Visible
                },
                showAdviceSetting = material.showRecommendationSetting,
                timeLimit = settings?.timeLimit ?: 0
            )
        )
        view.showQuestion(0)
    }

    /** Uploads the attached files, grades and stores the attempt, then shows its results grid in place of the test. */
    override fun onFinishClick(items: List<Question<*>>) {
        val material = material ?: return
        scope.launch {
            // A failed upload stops here: the user stays on the test with the failing answer shown
            // and may finish again.
            if (!uploadFiles(items)) return@launch
            view.fadeInProgress()
            withContext(Dispatchers.IO) { interactor.endSession(attempt, material, items) }
            view.fadeOutProgress()
            analyticService.sendTestCloseEvent()
            // The result screen is started first and the grid second, with false so that the grid
            // shows this attempt and not the best one.
            router.startMaterialTestResultScreen(material.id)
            router.startMaterialTestAnswersGridScreen(material.id, arguments.programId, false)
        }
    }

    /**
     * Uploads the files of the answers that are not uploaded yet with the upload dialog (as a task's
     * answers), giving each its token; false when one failed: it is marked on its answer, whose
     * question shows again.
     */
    private suspend fun uploadFiles(items: List<Question<*>>): Boolean {
        // Only answered comment answers' files that still lack a token are uploaded, each paired
        // with its answer so that results can be traced back.
        val files = items.flatMap { it.items }.filterIsInstance<CommentAnswer>().filter { it.isAnswered }
            .flatMap { answer -> answer.files.filter { it.token == null }.map { answer to it } }
        if (files.isEmpty()) return true
        val uploaded = CompletableDeferred<List<UploadDialog.UploadFile>>()
        // A file's index in this list is its upload id, which is how the dialog's results are
        // matched back to files.
        val local = files.mapIndexed { index, (_, file) -> UploadDialog.LocalFile(index, file.path, file.size) }
        UploadDialog(scope, filesApi, local) { uploaded.complete(it) }.create(view.context).show()
        // Suspends until the dialog reports every file; a Remote result stores its token on the
        // file, and an Error result is collected with its answer.
        val failed = uploaded.await().mapNotNull { upload ->
            if (upload is UploadDialog.UploadFile.Remote) files[upload.id].second.token = upload.token
            (upload as? UploadDialog.UploadFile.Error)?.let { files[it.id] }
        }
        // Failed files are grouped per answer; for example, two failed files on one answer set
        // that answer's errors to both and flag it.
        failed.groupBy({ it.first }, { it.second }).forEach { (answer, refused) ->
            answer.errors = refused
            answer.error = true
        }
        failed.firstOrNull()?.let { (answer, _) -> view.showQuestion(questions.indexOfFirst { answer in it.items }) }
        return failed.isEmpty()
    }

    fun onMaterialTestStartClick(id: Int) {
        loadTest()
    }

    /** The results of test [id], in place of the test. */
    fun onMaterialTestDetailsClick(id: Int, showResults: Boolean) {
        // The grid opens with true, the stored best attempt, since no new attempt was taken.
        router.startMaterialTestResultScreen(id)
        router.startMaterialTestAnswersGridScreen(id, arguments.programId, true)
    }

    fun onMaterialTestExitClick() {
        back()
    }

    /** Loads the program again from the server, then the test. */
    fun reloadTest() {
        // Both callbacks launch on the presenter's main scope before touching the view.
        interactor.reloadProgram(arguments.programId, object : EmitListener<Unit> {
            override fun onSuccess(data: Unit, source: Source) {
                scope.launch { loadTest() }
            }

            override fun onError(error: Throwable) {
                scope.launch { view.showLoadAnswersError() }
            }
        })
    }

    override fun onReloadAnswersClick() {
        super.onReloadAnswersClick()
        // After the base class's handling, the program is fetched again and, on success, the test
        // is loaded anew.
        reloadTest()
    }

    fun neededBack() {
        back()
    }

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }
}
