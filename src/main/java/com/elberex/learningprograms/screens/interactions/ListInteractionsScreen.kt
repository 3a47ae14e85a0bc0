package com.elberex.learningprograms.screens.interactions

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.video.ProgramVideoInteractor
import com.elberex.screens.Screen
import javax.inject.Inject

/** The interactions of a video material ([ListInteractionsScreenArguments]), read as the video reads them. */
class ListInteractionsScreen @Inject constructor(
    presenter: ListInteractionsPresenter,
    view: ListInteractionsView,
    interactor: ProgramVideoInteractor,
) : Screen<LearningProgramsRouter, ListInteractionsPresenter, ListInteractionsView, ProgramVideoInteractor, ListInteractionsScreenArguments>(
    presenter, view, interactor
)
