package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.screens.ScreenArguments

/** The ratings and reviews of program [programId]; the user may rate it when [isFinishedProgram] and [isFeedbackAvailable]. */
class AssessmentsAndReviewsScreenArguments(val programId: Int, val isFinishedProgram: Boolean, val isFeedbackAvailable: Boolean) : ScreenArguments
