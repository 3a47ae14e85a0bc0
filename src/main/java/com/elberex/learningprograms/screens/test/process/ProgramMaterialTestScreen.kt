package com.elberex.learningprograms.screens.test.process

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** Taking a test of a program ([ProgramMaterialTestArguments]): its questions one by one, then its results grid. */
class ProgramMaterialTestScreen @Inject constructor(
    presenter: ProgramMaterialTestPresenter,
    view: ProgramMaterialTestView,
    interactor: ProgramMaterialTestInteractor,
) : Screen<LearningProgramsRouter, ProgramMaterialTestPresenter, ProgramMaterialTestView, ProgramMaterialTestInteractor, ProgramMaterialTestArguments>(
    presenter, view, interactor
)
