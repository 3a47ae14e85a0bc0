/*
 * Reads video interactions from the local learning-programs database, turns one of them into a
 * certification question, and stores the answer as an offline statistic. The presenter calls
 * getInteraction first and passes its result to getQuestion. When the user finishes, it calls
 * saveAnswer with the same ids, and saveAnswer looks the material up again on its own.
 */
package com.elberex.learningprograms.screens.interactions.mcq

import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoInteraction
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class ProgramMaterialInteractionMcqInteractor @Inject constructor(
    private val compoundProvider: LearningProgramsCompoundProvider,
    private val stringProvider: LearningProgramStringProvider,
) : Interactor() {

    /** Interaction [interactionId] of video material [materialId]; null when the material has none such. */
    fun getInteraction(materialId: Int, interactionId: Int): ProgramMaterialVideoInteraction? =
        compoundProvider.getMaterialByIds(materialId).firstOrNull()?.interactions?.firstOrNull { it.id == interactionId }

    /** The interaction's question with its options (pictures or texts); several may be picked when several are right. */
    fun getQuestion(interaction: ProgramMaterialVideoInteraction): McqQuestion {
        // Null options give a question with no items, which the presenter treats as having no
        // answers.
        val options = interaction.options.orEmpty()
        // Example: three options with two marked correct make multiple true, so the hint is
        // multipleAnswersText. With one correct option, or none, the hint is oneAnswerText.
        val multiple = options.count { it.isCorrect } > 1
        // When the question text is null, the interaction's name is used instead. An option with
        // an image becomes an ImageAnswer; every other option becomes an McqAnswer with its text.
        return McqQuestion(
            interaction.id,
            interaction.question ?: interaction.name,
            options.map { option ->
                option.imageAnswer?.let { ImageAnswer(option.id, it, option.isCorrect) }
                    ?: McqAnswer(option.id, option.mcqAnswer, option.isCorrect)
            },
            if (multiple) stringProvider.multipleAnswersText else stringProvider.oneAnswerText,
            multiple
        )
    }

    /**
     * Stores the answer to interaction [interactionId]: "completed" with the points the material
     * gives for its type when [correct], else "failure" with none. The video counts these points
     * and takes the interaction as answered.
     */
    fun saveAnswer(materialId: Int, interactionId: Int, correct: Boolean) {
        val material = compoundProvider.getMaterialByIds(materialId).firstOrNull()
        val type = material?.interactions?.firstOrNull { it.id == interactionId }?.type
        // Example: a right answer to a "dnd" interaction scores pointsForDnd. A right answer to
        // any other type scores pointsForMcq, and so does one whose interaction is not found (its
        // type is null). A wrong answer, or a missing material, scores 0.
        val points = when {
            material == null || !correct -> 0
            type == "dnd" -> material.pointsForDnd
            else -> material.pointsForMcq
        }
        // The record is written in every case, including a missing material, where it holds 0
        // points.
        compoundProvider.addInteractionOfflineStatistic(
            InteractionOfflineStatistic(
                materialId = materialId,
                interactionId = interactionId,
                watchedTime = 0,
                status = if (correct) "completed" else "failure",
                points = points
            )
        )
    }
}
