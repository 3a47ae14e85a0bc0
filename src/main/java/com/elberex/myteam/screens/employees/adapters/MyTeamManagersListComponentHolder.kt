package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import com.elberex.myteam.screens.employees.EmployeesPresenter

/** The team's members who manage a team of their own; a click opens that team. */
class MyTeamManagersListComponentHolder(parent: ViewGroup, presenter: EmployeesPresenter) :
    MyTeamUserListComponentHolder(parent, presenter)
