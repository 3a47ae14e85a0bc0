package com.elberex.learningprograms.screens.interactions.video

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A video interaction clip ([ProgramMaterialInteractionVideoScreenArguments]): played once, then "continue". */
class ProgramMaterialInteractionVideoScreen @Inject constructor(
    presenter: ProgramMaterialInteractionVideoPresenter,
    view: ProgramMaterialInteractionVideoAndroidView,
    interactor: ProgramMaterialInteractionVideoInteractor,
) : Screen<LearningProgramsRouter, ProgramMaterialInteractionVideoPresenter, ProgramMaterialInteractionVideoAndroidView, ProgramMaterialInteractionVideoInteractor, ProgramMaterialInteractionVideoScreenArguments>(
    presenter, view, interactor
)
