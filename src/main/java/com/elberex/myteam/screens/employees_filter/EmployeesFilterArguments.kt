package com.elberex.myteam.screens.employees_filter

import com.elberex.screens.ScreenArguments

/** The group filter of [managerId]'s team, the groups [selected] chosen before. */
class EmployeesFilterArguments(val managerId: Int, val selected: List<Int>) : ScreenArguments
