/*
 * Carries the arguments for opening a learning program's details screen: a required id plus
 * optional material, parent and analytics data.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

class LearningProgramDetailsArgument(
    val id: Int,
    var materialId: Int? = null,
    val parentId: Int? = null,
    val analyticData: LearningProgramsAnalyitcService.AnalyticData? = null,
) : ScreenArguments {

    /**
     * Two arguments are equal whenever their ids match, even when the other fields differ.
     */
    override fun equals(other: Any?): Boolean {
        return other is LearningProgramDetailsArgument && other.id == id
    }

    /**
     * The hash uses only id, matching equals.
     */
    override fun hashCode(): Int {
        return id
    }

}
