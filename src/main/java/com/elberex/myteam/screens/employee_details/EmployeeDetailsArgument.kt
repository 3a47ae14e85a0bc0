package com.elberex.myteam.screens.employee_details

import com.elberex.myteam.data.HeaderData
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.screens.ScreenArguments

/** Opens [employee]'s materials as [managerId] sees them; [headerData] fills the header until they load; [isExternal] when opened from outside the team list. */
class EmployeeDetailsArgument(
    val employee: EmployeeListBean,
    val headerData: HeaderData,
    val managerId: Int,
    val isExternal: Boolean
) : ScreenArguments
