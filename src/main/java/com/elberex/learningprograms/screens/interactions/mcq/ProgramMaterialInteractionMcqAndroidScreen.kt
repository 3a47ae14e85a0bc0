package com.elberex.learningprograms.screens.interactions.mcq

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A choice or drag-and-drop interaction of a video ([ProgramMaterialInteractionMcqArguments]): its question, answered once. */
class ProgramMaterialInteractionMcqAndroidScreen @Inject constructor(
    presenter: ProgramMaterialInteractionMcqPresenter,
    view: ProgramMaterialInteractionMcqAndroidView,
    interactor: ProgramMaterialInteractionMcqInteractor,
) : Screen<LearningProgramsRouter, ProgramMaterialInteractionMcqPresenter, ProgramMaterialInteractionMcqAndroidView, ProgramMaterialInteractionMcqInteractor, ProgramMaterialInteractionMcqArguments>(
    presenter, view, interactor
)
