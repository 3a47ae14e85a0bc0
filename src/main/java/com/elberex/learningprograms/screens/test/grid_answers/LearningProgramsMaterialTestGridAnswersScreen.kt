package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A program test's results grid ([LearningProgramsMaterialTestGridAnswersArguments]): each question's verdict, try again, exit. */
class LearningProgramsMaterialTestGridAnswersScreen @Inject constructor(
    presenter: LearningProgramsMaterialTestGridAnswersPresenter,
    view: LearningProgramsMaterialTestGridAnswersAndroidView,
    interactor: LearningProgramsMaterialTestGridAnswersInteractor,
) : Screen<LearningProgramsRouter, LearningProgramsMaterialTestGridAnswersPresenter, LearningProgramsMaterialTestGridAnswersAndroidView, LearningProgramsMaterialTestGridAnswersInteractor, LearningProgramsMaterialTestGridAnswersArguments>(
    presenter, view, interactor
)
