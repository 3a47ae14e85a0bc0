package com.elberex.learningprograms.screens.longread

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.longread2.LongReadScreen
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The older longread reader: a material's Markdown pages side by side ([LongReadScreen.Arguments]). */
class LongreadScreen @Inject constructor(
    presenter: LongreadPresenter,
    view: LongreadView,
    interactor: Interactor,
) : Screen<LearningProgramsRouter, LongreadPresenter, LongreadView, Interactor, LongReadScreen.Arguments>(presenter, view, interactor)
