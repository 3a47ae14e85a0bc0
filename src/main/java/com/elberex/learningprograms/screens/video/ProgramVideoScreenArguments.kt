package com.elberex.learningprograms.screens.video

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

/** Playing video material [materialId] of program [programId]. */
class ProgramVideoScreenArguments(val programId: Int, val materialId: Int, val analytic: LearningProgramsAnalyitcService.AnalyticData?) : ScreenArguments
