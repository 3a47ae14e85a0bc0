package com.elberex.myteam.screens.employees_filter

import com.elberex.screens.ResultScreenArguments

/** The groups chosen to filter the team by (none: the whole team). */
class EmployeesFilterResult(val groupIds: List<Int>) : ResultScreenArguments()
