/*
 * Loads a learning-program test material, turns its stored questions into shuffled display
 * questions, and scores a finished attempt into a statistic. getMaterial and getQuestions prepare
 * the screen. endSession turns the answered items into per-question results, then updateStatus
 * adds points, percent and overall status. It then flags the material, stores the statistic
 * offline, sends it when connected and caches it as the last attempt. startTime is taken when the
 * interactor is built, so every statistic from one instance is timed from that moment.
 */
package com.elberex.learningprograms.screens.test.process

import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.getModuleConfiguration
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.EmitListener
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTestUserResult
import com.elberex.learningprograms.data.db.tables.MaterialQuestionFile
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider
import com.elberex.learningprograms.services.repo.LastAttemptProgramMaterialTestStatisticProvider
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository
import com.elberex.learningprograms.services.repo.LearningProgramsDataRepository
import com.elberex.screens.types.base.interactor.Interactor

class ProgramMaterialTestInteractor : Interactor() {
    private val compoundProvider = BaseApp.getApplication().assembly.getInstance<LearningProgramsCompoundProvider>()
    private val stringProvider = BaseApp.getApplication().assembly.getInstance<LearningProgramStringProvider>()
    private val userStorage = BaseApp.getApplication().assembly.getInstance<UserStorage>()
    private val lastAttemptProvider =
        BaseApp.getApplication().assembly.getInstance<LastAttemptProgramMaterialTestStatisticProvider>()

    /**
     * Captured once at construction; endSession reuses it as the start of every statistic, so a
     * second endSession on the same instance reports a duration that includes the first attempt.
     */
    private val startTime = SystemExt.currentTimeSeconds()

    /**
     * Resolved on first use; the cast throws ClassCastException if the store returns a repository
     * of another type for this module id.
     */
    private val compoundRepository: LearningProgramCompoundRepository by lazy {
        BaseApp.getApplication().assembly.getInstance<SupportServicesStore>()
            .getRepository(getModuleConfiguration().id) as LearningProgramCompoundRepository
    }

    private val networkStateProvider = BaseApp.getApplication().assembly.getInstance<NetworkStateProvider>()

    private val customSettingsProvider: ProgramMaterialTestSettingsProvider by lazy {
        BaseApp.getApplication().assembly.getInstance<ProgramMaterialTestSettingsProvider>()
    }

    val userId: Int
        get() = userStorage.user.id

    /**
     * Takes the first material for the id and merges the shared test settings into its own
     * customSettings.
     */
    fun getMaterial(materialId: Int): LearningProgramMaterial? {
        val material = compoundProvider.getMaterialByIds(materialId).firstOrNull()
        val settings = customSettingsProvider.settings
        // When no material is found, the safe-call assignment is skipped and its right side is not
        // evaluated, so the method returns null instead of failing on the non-null assertion.
        material?.customSettings = settings.merge(material!!.customSettings)
        return material
    }

    /**
     * Sections and questions are both ordered by position, and questions are attached to sections
     * through sectionId. Questions whose sectionId matches no section are dropped, and sections
     * without questions contribute nothing.
     */
    fun getQuestions(material: LearningProgramMaterial): List<Question<Item>> {
        val questionSections = compoundProvider
            .getQuestionSections(material.id).sortedBy { it.position }
        val questions = compoundProvider.getQuestions(material.id).sortedBy { it.position }
        val questionsBySection = questions.groupBy { it.sectionId }

        return questionSections
            .map { section ->
                val sectionQuestions = questionsBySection[section.id] ?: emptyList()
                // a pool section contributes only a random subset of its questions
                if (section.isPool && sectionQuestions.isNotEmpty()) {
                    // Takes the first questionCount questions after shuffling, so each attempt
                    // draws a different subset. If questionCount exceeds the number of questions
                    // in the section, all of them are taken.
                    sectionQuestions.shuffled().subList(0, minOf(section.questionCount, sectionQuestions.size))
                } else {
                    sectionQuestions
                }
            }
            .flatten()
            .let { if (material.isRandomQuestions) it.shuffled() else it }
            .onEach { if (it.isRandomAnswers) it.options.shuffle() }
            .map {
                val options = arrayListOf<Item>()

                val image = it.image
                // The image preview, when present, is always the first item, ahead of any answer
                // items.
                if (image != null && image.hasAnySize()) {
                    options.add(ImagePreview(image))
                }

                // Stays 0 for open questions, so their multiple-answer flag below is false.
                var correctAnswers = 0

                if (it.isOpenQuestion) {
                    options.add(
                        CommentAnswer(
                            it.id,
                            it.name,
                            stringProvider.commentAnswerHint,
                            true,
                            fileUploadAllowed = it.fileUploadAllowed,
                            fileUploadRequired = it.fileUploadRequired
                        )
                    )
                } else {
                    options.addAll(it.options.map { answer ->
                        if (answer.isCorrect) {
                            correctAnswers++
                        }
                        val imageAnswer = answer.imageAnswer
                        if (imageAnswer != null) {
                            ImageAnswer(answer.id, imageAnswer, answer.isCorrect)
                        } else {
                            McqAnswer(answer.id, answer.mcqAnswer, answer.isCorrect)
                        }
                    })
                }

                // Example: an "mcq" question with correct options 3 and 5 gives correctAnswers 2
                // and the multiple-answers hint; with only one, or none, it gets the one-answer
                // hint. Any other type string gets no hint.
                val hintText = when (it.questionType) {
                    "mcq" -> if (correctAnswers > 1) stringProvider.multipleAnswersText else stringProvider.oneAnswerText
                    "select_image" -> if (correctAnswers > 1) stringProvider.multipleAnswersText else stringProvider.oneAnswerText
                    "open" -> stringProvider.openQuestionText
                    else -> null
                }

                McqQuestion(it.id, it.name, options, hintText, correctAnswers > 1)
            }
    }

    suspend fun endSession(
        attempt: Int,
        material: LearningProgramMaterial,
        items: List<Question<*>>
    ): LearningProgramMaterialStatistic {
        val statistic = LearningProgramMaterialStatistic()
        statistic.id = material.id
        statistic.type = "test"
        statistic.attempt = attempt
        statistic.startTime = startTime
        statistic.endTime = SystemExt.currentTimeSeconds()
        // Produces one result per shown question, in the order the questions were presented.
        statistic.results = items.map { question ->
            val answers = mutableListOf<Int>()
            var isNotChecking = false
            val isCheckingQuestion =
                question.items.any { item -> item is CommentAnswer }
            var userAnswer: String? = null
            var userFiles = mutableListOf<MaterialQuestionFile>()

            question.items.forEach { item ->
                if (item is CommentAnswer) {
                    // Gives an open question an empty answer by default, so an unanswered one
                    // reports "" rather than null; an answered CommentAnswer overwrites it with
                    // the trimmed text below.
                    userAnswer = ""
                }

                // Only answered ToggleAnswer items are recorded; a CommentAnswer reaches its
                // branch here only if it is also a ToggleAnswer.
                if (item is ToggleAnswer && item.isAnswered) {
                    isNotChecking = true
                    if (item is McqAnswer) {
                        answers.add(item.id)
                    } else if (item is ImageAnswer) {
                        answers.add(item.id)
                    } else if (item is CommentAnswer) {
                        userAnswer = item.userAnswerTrimmed

                        // Files without a token are skipped; map is used only for its side effect
                        // of filling userFiles.
                        item.files.map { file ->
                            file.token?.also { token ->
                                userFiles.add(MaterialQuestionFile(file.id, token, file.size))
                            }
                        }
                    }
                }
            }

            LearningProgramTestUserResult(
                question.id,
                answers,
                userFiles,
                userAnswer,
                when {
                    // Example with attemptsCount 3: a wrong answer on attempt 2 gives
                    // "in_progress", on attempt 3 gives "failure", and on attempt 4 falls to
                    // "none".
                    isCheckingQuestion -> "checking"
                    isNotChecking -> when {
                        question.isCorrect -> "completed"
                        !question.isCorrect && attempt < material.attemptsCount -> "in_progress"
                        !question.isCorrect && attempt == material.attemptsCount -> "failure"
                        else -> "none"
                    }
                    else -> "none"
                },
                "",
                0
            )
        }

        // Must run before the statistic is stored, so the saved and returned copies carry scores,
        // points, percent and overall status.
        updateStatus(material, statistic)
        updateWasAttemptImprove(material)

        // Failures while storing or sending are only printed; the statistic is still cached and
        // returned.
        try {
            compoundProvider.addMaterialStatistic(ProgramMaterialOfflineStatistic(statistic))

            // When offline, the statistic is only written to local storage here.
            if (isOnline) {
                compoundRepository.sendStatistics()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        lastAttemptProvider.setCacheLastAttempt(statistic)

        return statistic
    }

    /**
     * Wraps the listener in an EmitBuilder that forwards each callback unchanged, then asks the
     * repository for the program's data by id.
     */
    fun reloadProgram(programId: Int, listener: EmitListener<Unit>) {
        compoundRepository.getData(
            EmitBuilder<Unit>()
                .onStart { listener.onStart() }
                .onSuccess { data, source -> listener.onSuccess(data, source) }
                .onError { error -> listener.onError(error) }
                .onCompleted { listener.onCompleted() }
                .build(),
            LearningProgramsDataRepository.ID(programId)
        )
    }

    /**
     * Scores every result against the stored questions and sets points, percent and overall status
     * on the statistic.
     */
    private fun updateStatus(
        material: LearningProgramMaterial,
        statistic: LearningProgramMaterialStatistic
    ) {
        val questionIds = statistic.results.map { it.id }
        // Questions are reloaded from storage by id, so correctness is judged against the stored
        // options, not against the shuffled display items.
        val questionList = compoundProvider.getQuestions(questionIds)
        val questions = questionList.map { it.id to it }.toMap()
        var countCorrectQuestions = 0
        var userPoints = 0
        var maxPoints = 0
        var isChecking = false

        for (result in statistic.results) {
            // If any result has no stored question, the method returns at once, leaving points,
            // percent and status unchanged.
            val question = questions[result.id] ?: return

            // Once any open question is seen, isChecking stays true for the rest of the loop.
            if (isChecking || question.isOpenQuestion) {
                isChecking = true
            }

            maxPoints += question.score

            val correctOptions = question.options.map {
                if (it.isCorrect) {
                    it.id
                } else {
                    null
                }
            }.filterNotNull()

            // Requires an exact match: with correct ids {4, 7}, the answers [4, 7] pass, while [4]
            // or [4, 7, 9] fail. An open question has no correct options and no recorded option
            // answers, so it passes this check and earns its score.
            val correct =
                correctOptions.all { result.userAnswers.contains(it) } && correctOptions.size == result.userAnswers.size

            if (correct) {
                // Scores are set only for correct results; wrong ones keep the value given when
                // the result was built.
                result.scores = question.score
                userPoints += result.scores
                countCorrectQuestions++
            }
        }

        // "fix" rating is all or nothing: with maxPoints 10 and 5 stored questions, 5 correct give
        // 10 points and 4 correct give 0.
        if (material.ratingType == "fix") {
            maxPoints = material.maxPoints
            userPoints = if (countCorrectQuestions == questionList.size) material.maxPoints else 0
        }

        // Example: 7 of 10 points gives 70; 2 of 3 gives 66, since toInt truncates. Skipping the
        // division when no points were earned also avoids 0 divided by 0.
        if (userPoints > 0) {
            val percent = (userPoints.toFloat() / maxPoints.toFloat()) * 100F
            statistic.percent = percent.toInt()
        } else {
            statistic.percent = 0
        }

        // Checked in this order: open questions first, then the pass barrier, then remaining
        // attempts. With testBarrier 70 and attemptsCount 3, 60 percent on attempt 2 is
        // "in_progress" and on attempt 3 is "failure".
        val status = when {
            isChecking -> {
                "checking"
            }
            statistic.percent >= material.testBarrier -> {
                "completed"
            }
            statistic.attempt < material.attemptsCount -> {
                "in_progress"
            }
            statistic.percent < material.testBarrier -> {
                "failure"
            }
            else -> {
                "none"
            }
        }

        statistic.points = userPoints
        statistic.status = status
    }

    fun getCurrentAttempt(id: Int): Int {
        return compoundProvider.getCurrentAttempt(id)
    }

    /**
     * Queried on every access, so it reflects the connection at the moment endSession sends.
     */
    val isOnline get() = networkStateProvider.isConnected()

    /**
     * Runs on every endSession, whatever the score, and persists the changed material right away.
     */
    private fun updateWasAttemptImprove(material: LearningProgramMaterial) {
        material.wasAttemptImprove = true
        compoundProvider.updateMaterials(listOf(material))
    }
}
