package com.elberex.learningprograms.screens.interactions

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

/** The interactions of video material [materialId] of program [programId]. */
class ListInteractionsScreenArguments(val materialId: Int, val programId: Int, val analytic: LearningProgramsAnalyitcService.AnalyticData?) : ScreenArguments
