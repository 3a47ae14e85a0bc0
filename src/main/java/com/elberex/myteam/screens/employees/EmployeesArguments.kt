package com.elberex.myteam.screens.employees

import com.elberex.screens.ScreenArguments

/** The team of [managerId]; null: the caller's own team. */
class EmployeesArguments(val managerId: Int?) : ScreenArguments
