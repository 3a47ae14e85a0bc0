/*
 * Drives the team module's screen stack. start always resets to the caller's own team; for an
 * employee deeplink it then pushes that member's details on top. navigate catches ProgramLink and
 * turns it into an in-app url for the learning_materials module, which ModuleManager opens as a
 * separate module; every other navigation goes to BaseRouter. The companion builds the Forward
 * navigations that the module's screens emit, each pairing a screen class with its arguments,
 * while the instance methods push the team and report screens directly.
 */
package com.elberex.myteam

import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.Url
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsArguments
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityScreen
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.modules.ModuleManager
import com.elberex.myteam.data.HeaderData
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.screens.answers_survey.SurveyAnswersArguments
import com.elberex.myteam.screens.answers_survey.SurveyAnswersScreen
import com.elberex.myteam.screens.answers_survey_details.SurveyAnswersDetailsArguments
import com.elberex.myteam.screens.answers_survey_details.SurveyAnswersDetailsScreen
import com.elberex.myteam.screens.employee_details.EmployeeDetailsArgument
import com.elberex.myteam.screens.employee_details.EmployeeDetailsScreen
import com.elberex.myteam.screens.employees.EmployeesArguments
import com.elberex.myteam.screens.employees.EmployeesScreen
import com.elberex.myteam.screens.employees_filter.EmployeesFilterArguments
import com.elberex.myteam.screens.employees_filter.EmployeesFilterScreen
import com.elberex.myteam.screens.employees_tab.check_required.CheckRequiredListScreen
import com.elberex.myteam.screens.materials_tab.filter.category.FilterSelectCategoryScreen
import com.elberex.myteam.screens.materials_tab.filter.user.FilterSelectUserScreen
import com.elberex.myteam.screens.materials_tab.material_attempts_list.MaterialAttemptsListScreen
import com.elberex.myteam.screens.materials_tab.material_list.MaterialListScreen
import com.elberex.myteam.screens.materials_tab.material_status_list.MaterialStatusListScreen
import com.elberex.myteam.screens.materials_tab.module_list.MaterialModuleListScreen
import com.elberex.myteam.screens.materials_tab.task_details.TaskDetailsScreen
import com.elberex.myteam.screens.materials_tab.track_details.TrackDetailsScreen
import com.elberex.myteam.screens.program_test_answers.ProgramTestAnswersArguments
import com.elberex.myteam.screens.program_test_answers.ProgramTestAnswersScreen
import com.elberex.myteam.screens.report_progress_learning.ReportProgressLearningArguments
import com.elberex.myteam.screens.report_progress_learning.ReportProgressLearningScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The my team module (type "team"): the manager's own team first; a member who manages a team
 * opens that team over it, and the team's progress report opens from its reports row. The link
 * `employee/ID/MANAGER` opens a member's materials over the team.
 */
class MyTeamAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    /**
     * The own team is set as root first, so a malformed or absent deeplink still leaves the team
     * list, and back from a member's details returns to it.
     */
    override fun start(deeplink: Deeplink?) {
        toOwnTeam()
        // Segments are read in order, one per call. Any first segment other than employee, or no
        // deeplink, stops after the own team.
        if (deeplink?.nextSegmentOrNull == "employee") {
            // Example: employee/57/9 reads employee, then user 57, then manager 9. A missing or
            // non-integer user or manager id returns here with only the team list shown.
            val userId = deeplink.nextSegmentOrNull?.toIntOrNull() ?: return
            val managerId = deeplink.nextSegmentOrNull?.toIntOrNull() ?: return
            // The link gives only the member's id, so the bean has an empty name and no avatar,
            // and the header starts empty. The last flag is true only on this deeplink path;
            // toEmployeeDetailsScreen passes false.
            forward(EmployeeDetailsScreen::class.java, EmployeeDetailsArgument(EmployeeListBean(userId, "", null), HeaderData(), managerId, true))
        }
    }

    /**
     * ProgramLink is handled here rather than in BaseRouter because the program opens in another
     * module, not as a screen of this router.
     */
    override fun navigate(navigation: Navigation) {
        // Any navigation that is not a ProgramLink falls through to BaseRouter unchanged.
        when (navigation) {
            is ProgramLink -> {
                // Without a configured learning_materials module, the link does nothing. Its id
                // becomes the module id segment of the url.
                val module = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
                    .getSupportModuleConfiguration("learning_materials") ?: return
                // Example: for module 31 and program 204, the provider's base url gets
                // learning_items/31/program/204. ModuleManager.forward reads this as the type,
                // then the module id, then program/204 as the deeplink.
                val url = Url(BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get())
                    .apply { addPathSegments("learning_items", module.id.toString(), "program", navigation.programId.toString()) }
                // The learning module goes onto ModuleManager's stack of modules, not into this
                // router's screens.
                BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).forward(url.stringUrl)
            }
            else -> super.navigate(navigation)
        }
    }

    /** Starts the module over at the caller's own team. */
    fun toOwnTeam() {
        // A null manager id selects the caller's own team; that list becomes the root of this
        // router.
        setRoot(EmployeesScreen::class.java, EmployeesArguments(null))
    }

    /**
     * Pushes the team of a member who is a manager over the current list, so back returns to the
     * team above.
     */
    fun toTeamScreen(managerId: Int) {
        forward(EmployeesScreen::class.java, EmployeesArguments(managerId))
    }

    /**
     * A null managerId is passed to the report's arguments unchanged.
     */
    fun toProgressReportScreen(managerId: Int?) {
        forward(ReportProgressLearningScreen::class.java, ReportProgressLearningArguments(managerId))
    }

    /** The learning program [programId] in the learning module (handled by [navigate]). */
    class ProgramLink(val programId: Int) : LegacyNavigation()

    /**
     * Factories return Navigation values for screens to hand to the router, instead of navigating
     * themselves. Most are ScreenNavigation.Forward pairs of a screen class and its arguments.
     * toMaterialDetailsScreen reuses the status list screen with module id 0 and no title.
     * toProgramDetailsScreen keeps only the program id in a ProgramLink, which navigate later
     * turns into a cross-module url. toRewardActions opens the rewards screen with 0 and false as
     * its fixed leading arguments.
     */
    companion object {
        /** The answers of [managerId]'s team that wait for the manager's review. */
        fun toCheckingScreen(managerId: Int): Navigation =
            ScreenNavigation.Forward(CheckRequiredListScreen::class.java, CheckRequiredListScreen.Arguments(managerId))

        /** The modules whose materials the team has. */
        fun toModuleListScreen(managerId: Int): Navigation =
            ScreenNavigation.Forward(MaterialModuleListScreen::class.java, MaterialModuleListScreen.Arguments(managerId))

        /** The materials of module [moduleId] assigned to the team; [checking] adds the "to check" card. */
        fun toMaterialListScreen(moduleId: Int, contentTypes: List<String>, managerId: Int, title: String?, checking: Boolean): Navigation =
            ScreenNavigation.Forward(
                MaterialListScreen::class.java,
                MaterialListScreen.Arguments(moduleId, contentTypes, managerId, title, checking)
            )

        /** The team's members and attempts of a task by status. */
        @Suppress("FunctionParameterNaming")
        fun toMaterialStatusListScreen(
            module_id: Int,
            content_type: String,
            content_id: Int,
            content_name: String?,
            manager_id: Int
        ): Navigation = ScreenNavigation.Forward(
            MaterialStatusListScreen::class.java,
            MaterialStatusListScreen.Arguments(module_id, content_type, content_id, content_name, manager_id)
        )

        /** A material other than a task: the team's members by status too. */
        @Suppress("FunctionParameterNaming")
        fun toMaterialDetailsScreen(user_progress_id: Int, manager_id: Int, contentType: String): Navigation =
            ScreenNavigation.Forward(
                MaterialStatusListScreen::class.java,
                MaterialStatusListScreen.Arguments(0, contentType, user_progress_id, null, manager_id)
            )

        /** The team's attempts at a material in [status]. */
        fun toMaterialAttemptsListScreen(contentType: String, materialId: Int, status: String, title: String?, managerId: Int): Navigation =
            ScreenNavigation.Forward(
                MaterialAttemptsListScreen::class.java,
                MaterialAttemptsListScreen.Arguments(contentType, materialId, status, title, managerId)
            )

        /** The review of [userId]'s attempt [attemptId] at the task [materialId]. */
        fun toTaskDetailsScreen(contentType: String, materialId: Int, userId: Int, attemptId: Int, managerId: Int): Navigation =
            ScreenNavigation.Forward(
                TaskDetailsScreen::class.java,
                TaskDetailsScreen.Arguments(contentType, materialId, userId, attemptId, managerId)
            )

        /** Opens the filter screen on the filters of [filter]. */
        fun toFilterScreen(filter: FilterController<*>): Navigation =
            ScreenNavigation.Forward(FilterScreen::class.java, FilterScreenArguments(filter))

        /** Picks categories of module [moduleId]; [callback] gets the chosen ids when the picker closes. */
        fun toFilterSelectCategoryScreen(moduleId: Int, managerId: Int, selected: List<Int>, callback: (List<Int>) -> Unit): Navigation =
            ScreenNavigation.Forward(
                FilterSelectCategoryScreen::class.java,
                FilterSelectCategoryScreen.Arguments(moduleId, managerId, selected, callback)
            )

        /** Picks team members with materials of module [moduleId]; [callback] gets the chosen ids when the picker closes. */
        fun toFilterSelectUserScreen(
            moduleId: Int,
            managerId: Int,
            moduleType: String,
            selected: List<Int>,
            callback: (List<Int>) -> Unit
        ): Navigation = ScreenNavigation.Forward(
            FilterSelectUserScreen::class.java,
            FilterSelectUserScreen.Arguments(moduleId, managerId, moduleType, selected, callback)
        )

        /** The groups to filter [managerId]'s team by, [selected] chosen. */
        fun toEmployeesFilterScreen(managerId: Int, selected: List<Int>): Navigation =
            ScreenNavigation.Forward(EmployeesFilterScreen::class.java, EmployeesFilterArguments(managerId, selected))

        /** A team member's materials. */
        fun toEmployeeDetailsScreen(employee: EmployeeListBean, headerData: HeaderData, managerId: Int): Navigation =
            ScreenNavigation.Forward(
                EmployeeDetailsScreen::class.java,
                EmployeeDetailsArgument(employee, headerData, managerId, false)
            )

        /** A team member's learning track. */
        fun toTrackDetailsScreen(trackId: Int, userId: Int, managerId: Int, userName: String?): Navigation =
            ScreenNavigation.Forward(TrackDetailsScreen::class.java, TrackDetailsScreen.Arguments(trackId, userId, managerId, userName))

        /** A team member's results of a test. */
        fun toTestAnswersScreen(testId: Int, userId: Int, managerId: Int): Navigation =
            ScreenNavigation.Forward(ProgramTestAnswersScreen::class.java, ProgramTestAnswersArguments(testId, userId, managerId))

        /** A team member's answers to a survey. */
        fun toSurveyAnswersScreen(surveyId: Int, userId: Int, managerId: Int): Navigation =
            ScreenNavigation.Forward(SurveyAnswersScreen::class.java, SurveyAnswersArguments(surveyId, userId, managerId))

        /** A member's survey answers one by one, from the answer at [position]. */
        fun toSurveyAnswersDetailsScreen(surveyId: Int, userId: Int, managerId: Int, position: Int): Navigation =
            ScreenNavigation.Forward(
                SurveyAnswersDetailsScreen::class.java,
                SurveyAnswersDetailsArguments(surveyId, userId, managerId, position)
            )

        /** A program of a member's track; it opens in the learning module. */
        @Suppress("UNUSED_PARAMETER")
        fun toProgramDetailsScreen(programId: Int, userId: Int, managerId: Int, userName: String?): Navigation = ProgramLink(programId)

        /** The badges [userId] got from [managerId], where the manager may award another. */
        fun toRewardActions(userId: Int, managerId: Int): Navigation =
            ScreenNavigation.Forward(RewardsInfinityScreen::class.java, RewardsArguments(0, userId, false, managerId))
    }
}
