package com.elberex.myteam.screens.employees

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A manager's team: the manager, the team's managers and employees with their learning progress. */
class EmployeesScreen @Inject constructor(
    presenter: EmployeesPresenter,
    view: EmployeesView,
    interactor: EmployeesInteractor
) : Screen<MyTeamAndroidRouter, EmployeesPresenter, EmployeesView, EmployeesInteractor, EmployeesArguments>(presenter, view, interactor)
