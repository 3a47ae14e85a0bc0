package com.elberex.learningprograms.screens.test.answers

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A program test's answers ([LearningProgramsMaterialTestAnswersArguments]), question by question. */
class LearningProgramsMaterialTestAnswersScreen @Inject constructor(
    presenter: LearningProgramsMaterialTestAnswersPresenter,
    view: LearningProgramsMaterialTestAnswersView,
    interactor: LearningProgramsMaterialTestAnswersInteractor,
) : Screen<LearningProgramsRouter, LearningProgramsMaterialTestAnswersPresenter, LearningProgramsMaterialTestAnswersView, LearningProgramsMaterialTestAnswersInteractor, LearningProgramsMaterialTestAnswersArguments>(
    presenter, view, interactor
)
