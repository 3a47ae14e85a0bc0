package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The older reviews list of a program ([AssessmentsAndReviewsScreenArguments]): each review in a [adapter.ReviewHolder]. */
class AssessmentsAndReviewsScreen @Inject constructor(
    presenter: AssessmentsAndReviewsPresenter,
    view: AssessmentsAndReviewsView,
    interactor: Interactor,
) : Screen<LearningProgramsRouter, AssessmentsAndReviewsPresenter, AssessmentsAndReviewsView, Interactor, AssessmentsAndReviewsScreenArguments>(
    presenter, view, interactor
)
