/*
 * Flattens a program's sections into one list of materials, then sums or counts over each
 * material's statistic. Missing sections, materials or statistics count as nothing.
 */
package com.elberex.learningprograms

import com.elberex.learningprograms.data.db.tables.LearningProgram
import javax.inject.Inject

/** Points and progress of a program worked out from its materials' statistics (when the server sent none). */
class LearningProgramHelper @Inject constructor() {

    /** [earnPoints] earned of [maxPoints] the materials give. */
    class RatingData(val earnPoints: Int, val maxPoints: Int)

    fun getRatingData(program: LearningProgram): RatingData {
        val materials = program.sections.orEmpty().flatMap { it.materials.orEmpty() }
        return RatingData(
            earnPoints = materials.sumOf { it.statistic?.points ?: 0 },
            maxPoints = materials.sumOf { it.maxPoints },
        )
    }

    /** The percent (0..100) of the program's materials the user completed. */
    fun getPercentPassing(program: LearningProgram): Float {
        val materials = program.sections.orEmpty().flatMap { it.materials.orEmpty() }
        if (materials.isEmpty()) return 0f
        // Multiplying by 100f first keeps the division in Float. For example, 1 completed of 4
        // gives 100f / 4 = 25f, where Int division of 1 by 4 would give 0.
        return 100f * materials.count { it.statistic?.status == "completed" } / materials.size
    }
}
