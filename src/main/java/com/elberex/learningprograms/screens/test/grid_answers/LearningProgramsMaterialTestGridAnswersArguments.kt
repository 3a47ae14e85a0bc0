package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.screens.ScreenArguments

/** The result grid of test material [materialId] of program [programId], of the best attempt when [isShowBestResult], else the last. */
class LearningProgramsMaterialTestGridAnswersArguments(val materialId: Int, val programId: Int, val isShowBestResult: Boolean) : ScreenArguments
