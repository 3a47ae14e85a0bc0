package com.elberex.learningprograms.screens.video

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A program's video material ([ProgramVideoScreenArguments]), with its interactions on the way. */
class ProgramVideoAndroidScreen @Inject constructor(
    presenter: ProgramVideoPresenter,
    view: ProgramVideoAndroidView,
    interactor: ProgramVideoInteractor,
) : Screen<LearningProgramsRouter, ProgramVideoPresenter, ProgramVideoAndroidView, ProgramVideoInteractor, ProgramVideoScreenArguments>(
    presenter, view, interactor
)
