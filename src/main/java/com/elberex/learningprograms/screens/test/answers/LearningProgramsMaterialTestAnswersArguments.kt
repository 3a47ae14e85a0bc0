package com.elberex.learningprograms.screens.test.answers

import com.elberex.screens.ScreenArguments

/** The answers to test material [materialId] from question [position] on, of the best attempt when [isShowBestResult], else the last. */
class LearningProgramsMaterialTestAnswersArguments(val materialId: Int, val isShowBestResult: Boolean, val position: Int) : ScreenArguments
