package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.core.experemental.screens.AndroidScreen

/**
 * The older reviews list of a program (AssessmentsAndReviewsScreenArguments). Placeholder that
 * shows nothing until its presenter and ReviewHolder join it (learning programs, part 2).
 */
class AssessmentsAndReviewsScreen : AndroidScreen()
