package com.elberex.myteam

import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.myteam.screens.employees.EmployeesArguments
import com.elberex.myteam.screens.employees.EmployeesScreen
import com.elberex.myteam.screens.report_progress_learning.ReportProgressLearningArguments
import com.elberex.myteam.screens.report_progress_learning.ReportProgressLearningScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The my team module (type "team"): the manager's own team first; a member who manages a team
 * opens that team over it, and the team's progress report opens from its reports row.
 */
class MyTeamAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) = toOwnTeam()

    /** Starts the module over at the caller's own team. */
    fun toOwnTeam() {
        setRoot(EmployeesScreen::class.java, EmployeesArguments(null))
    }

    fun toTeamScreen(managerId: Int) {
        forward(EmployeesScreen::class.java, EmployeesArguments(managerId))
    }

    fun toProgressReportScreen(managerId: Int?) {
        forward(ReportProgressLearningScreen::class.java, ReportProgressLearningArguments(managerId))
    }
}
