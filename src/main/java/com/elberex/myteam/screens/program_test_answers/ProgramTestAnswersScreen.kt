package com.elberex.myteam.screens.program_test_answers

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A team member's results of a test. */
class ProgramTestAnswersScreen @Inject constructor(
    presenter: ProgramTestAnswersPresenter,
    view: ProgramTestAnswersView,
    interactor: ProgramTestAnswersInteractor
) : Screen<MyTeamAndroidRouter, ProgramTestAnswersPresenter, ProgramTestAnswersView, ProgramTestAnswersInteractor, ProgramTestAnswersArguments>(presenter, view, interactor)
