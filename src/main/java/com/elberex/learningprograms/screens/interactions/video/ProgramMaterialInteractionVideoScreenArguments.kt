package com.elberex.learningprograms.screens.interactions.video

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

/** The video of interaction [interactionId] of video material [materialId]. */
class ProgramMaterialInteractionVideoScreenArguments(
    val materialId: Int,
    val interactionId: Int,
    val analyticData: LearningProgramsAnalyitcService.AnalyticData?,
) : ScreenArguments
