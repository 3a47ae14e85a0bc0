package com.elberex.profile.screens.dashboard

import com.elberex.myteam.data.beans.EmployeeListBean

/** The employees of the user (as their manager), from the server. */
internal suspend fun employee(screen: DashboardScreen): List<EmployeeListBean> =
    screen.viewModel.getEmployeeDetailArgs(screen.userStorage.user.id)
