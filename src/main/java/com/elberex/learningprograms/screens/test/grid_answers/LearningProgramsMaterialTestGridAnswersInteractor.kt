/*
 * Gathers a learning-program test material, its questions and its statistics from the compound
 * provider. It merges the global test settings from a lazily injected provider into the material's
 * own settings, and writes the result back onto the material. contentLoaded decides whether the
 * test can be shown, which offline requires every needed image to have been downloaded. getResults
 * picks either the stored best statistic or the cached last attempt. It then matches each result
 * to its question by id and builds one grid cell per matched result, holding a status, optional
 * points, and comment and recommendation flags.
 */
package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.Result
import com.elberex.core.data.common.CustomTestSettings
import com.elberex.core.lazyInject
import com.elberex.core.services.ListDownloadable
import com.elberex.downloadable.Downloadable
import com.elberex.learningprograms.LearnProgramContextInteractorService
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider
import com.elberex.learningprograms.services.repo.LastAttemptProgramMaterialTestStatisticProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class LearningProgramsMaterialTestGridAnswersInteractor @Inject constructor(
    private val learningProgramsCompoundProvider: LearningProgramsCompoundProvider,
    private val contextInteractorService: LearnProgramContextInteractorService,
    private val stringProvider: LearningProgramStringProvider,
    private val lastAttemptProvider: LastAttemptProgramMaterialTestStatisticProvider
) : Interactor() {

    private val customSettingsProvider: ProgramMaterialTestSettingsProvider by lazyInject()

    fun getMaterial(materialId: Int): LearningProgramMaterial? {
        // Only the first material of the lookup is used. When there is none, the merged settings
        // are discarded and null is returned.
        val material = learningProgramsCompoundProvider.getMaterialByIds(materialId).firstOrNull()
        val settings = customSettingsProvider.settings.merge(material?.customSettings)
        material?.customSettings = settings
        return material
    }

    fun getQuestions(materialId: Int): List<ProgramMaterialTestQuestion> =
        learningProgramsCompoundProvider.getQuestions(materialId)

    fun getStatistic(materialId: Int): LearningProgramMaterialStatistic? =
        learningProgramsCompoundProvider.getStatistic(materialId)

    /**
     * Being online always counts as loaded, and so does a test with no image questions. Otherwise
     * every answer image with a URL must be loaded, plus the image of each question that has
     * options.
     */
    fun contentLoaded(testMaterial: LearningProgramMaterial): Boolean {
        if (contextInteractorService.isOnline()) {
            return true
        }

        if (!testMaterial.hasImageQuestion) {
            return true
        }

        val downloadable = mutableListOf<Downloadable>()
            .apply {
                testMaterial.questions?.forEach { question ->
                    question.options
                        .mapNotNull { it.imageAnswer }
                        .filter { it.url != null }
                        .let(::addAll)
                    // A question's own image is required only when that question has options.
                    if (question.options.isNotEmpty()) question.image?.let(::add)
                }
            }

        return contextInteractorService.isLoaded(ListDownloadable(downloadable))
    }

    @Suppress("SpellCheckingInspection")
    suspend fun getResults(id: Int, best: Boolean): TestResults =
        learningProgramsCompoundProvider.getMaterialByIds(id)
            .firstOrNull()!!
            .let { material ->
                val statistic = material.statistic!!
                // This map is keyed by question id, so results can be matched to their questions
                // below.
                val questions = (material.questions ?: throw IllegalStateException("Questions is empty"))
                    .associateBy { it.id }
                val customSettings = customSettingsProvider.settings.merge(material.customSettings)
                material.customSettings = customSettings
                // With best, results come from the material's stored statistic. Otherwise they
                // come from the cached last attempt, and a missing cache raises
                // IllegalStateException.
                val results = if (best) {
                    statistic.getResults()
                } else {
                    lastAttemptProvider.getCacheLastAttempt()?.getResults()
                    ?: throw IllegalStateException("Results is empty")
                }
                var hasFiles = false
                // Cells keep the order of the results. A result whose id matches no question
                // produces no cell.
                val materialQuestions = results.mapNotNull { result ->
                    questions[result.id]?.let { question ->
                        val openQuestion = question.isOpenQuestion
                        // If any matched question allows file uploads, the whole result is flagged
                        // as having files.
                        if (question.fileUploadAllowed) hasFiles = true
                        val isComment = result.comment.isNotEmpty()
                        // A cell is flagged for a recommendation only when its question has
                        // recommendation text and the material's setting to show recommendations
                        // is on.
                        val isRecommendation = true == material.run { question.recommendation.isNotEmpty() } &&
                                material.showRecommendationSetting
                        // An answered result with status "completed" maps to CORRECT and one with
                        // "failure" maps to WRONG. Any other answered status maps to ANSWERED.
                        val status: Result.Status = when {
                            result.isQuestionAnswered -> when(result.status) {
                                "completed" -> Result.Status.CORRECT
                                "failure" -> Result.Status.WRONG
                                else -> Result.Status.ANSWERED
                            }
                            else -> Result.Status.NOT_ANSWERED
                        }
                        // Points apply only to the "calc" rating type. An open question keeps its
                        // score even when it is 0. Any other question shows points only when the
                        // score is positive, so a closed question scoring 0 gets null.
                        val points = if (material.ratingType == "calc") {
                            if (openQuestion) result.scores else if (result.scores > 0) result.scores else null
                        } else null

                        Result(status, points, isComment, isRecommendation)
                    }
                }

                // hasAttempts compares the attempt count with the allowed attempts: attempt 2 of 3
                // gives true, and 3 of 3 gives false. All cells go into a single Question with id
                // 0.
                TestResults(
                    name = material.name,
                    hasAttempts = statistic.attempt < material.attemptsCount,
                    hasFiles = hasFiles,
                    testSettings = customSettings,
                    questions = listOf(
                        Question(
                            0,
                            stringProvider.questionsString,
                            materialQuestions
                        )
                    ),
                    showPoints = material.ratingType == "calc"
                )
            }

    fun isOnline() = contextInteractorService.isOnline()

    /**
     * This carries everything the grid screen needs to render a finished test's results.
     */
    class TestResults(
        val name: String,
        val hasAttempts: Boolean,
        val hasFiles: Boolean,
        val testSettings: CustomTestSettings,
        val questions: List<Question<*>>,
        val showPoints: Boolean
    )
}
