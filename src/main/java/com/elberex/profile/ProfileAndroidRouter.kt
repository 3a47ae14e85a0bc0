package com.elberex.profile

import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ResultType
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.Url
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsArguments
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityScreen
import com.elberex.modules.ModuleManager
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.profile.ProfileScreen
import com.elberex.profile.screens.profile_settings.ProfileSettingsScreen
import com.elberex.profile.screens.profile_settings.locale.ChangeContentLocaleScreen
import com.elberex.profile.screens.profile_settings.locale.ChangeInterfaceLocaleScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The router of the profile module (type "dashboard"): it opens the dashboard, and the module's
 * screens over it. A screen of another module opens that module by its in-app link
 * ([ModuleLink]: `type/moduleId/path`, the form the deep-link converters write).
 */
class ProfileAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        setRoot(DashboardScreen::class.java, DashboardScreen.Arguments(module.getId()))
    }

    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is ModuleLink -> BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
                .forward(navigation.url)
            else -> super.navigate(navigation)
        }
    }

    /** Opens the screen of module [moduleId] (of [type]) that [segments] name, over this module. */
    class ModuleLink(type: String, moduleId: Int, vararg segments: Any?) : Navigation() {
        val url: String = Url(BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get())
            .apply { addPathSegments(type, moduleId.toString(), *segments.filterNotNull().map { it.toString() }.toTypedArray()) }
            .stringUrl
    }

    companion object {
        fun toProfileScreen(): Navigation = ScreenNavigation.Forward(ProfileScreen::class.java)

        fun toProfileSettingsScreen(): Navigation = ScreenNavigation.Forward(ProfileSettingsScreen::class.java)

        fun toChangeInterfaceLocaleScreen(): Navigation = ScreenNavigation.Forward(ChangeInterfaceLocaleScreen::class.java)

        fun toChangeContentLocaleScreen(): Navigation = ScreenNavigation.Forward(ChangeContentLocaleScreen::class.java)

        /** The badges the user got. */
        fun toProfileRewardsScreen(): Navigation = ScreenNavigation.Forward(
            RewardsInfinityScreen::class.java,
            RewardsArguments(0, BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).user.id)
        )

        fun toMessagesScreen(moduleId: Int): Navigation = ModuleLink("messages", moduleId)

        /** A learning track ([trackId]) or program ([programId]) of learning module [moduleId]. */
        fun toLearningItem(moduleId: Int, trackId: Int?, programId: Int?): Navigation =
            if (trackId != null) ModuleLink("learning_items", moduleId, "track", trackId)
            else ModuleLink("learning_items", moduleId, "program", programId)

        fun toTestMainScreen(moduleId: Int): Navigation = ModuleLink("evaluations", moduleId)

        fun toTestScreen(moduleId: Int, testId: Int): Navigation = ModuleLink("evaluations", moduleId, "test", testId)

        fun toSurveyScreen(moduleId: Int, surveyId: Int): Navigation = ModuleLink("evaluations", moduleId, "interview", surveyId)

        fun toCompetenciesScreen(moduleId: Int, testId: Int): Navigation = ModuleLink("evaluations", moduleId, "competency", testId)

        fun toEventScreen(moduleId: Int, eventId: Int): Navigation = ModuleLink("events", moduleId, "scheduled", eventId)

        fun toTaskScreen(moduleId: Int, taskId: Int): Navigation = ModuleLink("tasks", moduleId, "tasks", taskId)

        fun toMyTeamScreen(moduleId: Int): Navigation = ModuleLink("team", moduleId)

        fun toEmployeeScreen(moduleId: Int, employeeId: Int, managerId: Int): Navigation =
            ModuleLink("team", moduleId, "employee", employeeId, managerId)

        fun toGiftShopScreen(moduleId: Int, productId: Int): Navigation = ModuleLink("shop", moduleId, productId)

        fun toDiscoverMainScreen(moduleId: Int): Navigation = ModuleLink("discovers", moduleId)

        fun toDiscoverScreen(moduleId: Int, materialId: Int): Navigation = ModuleLink("discovers", moduleId, materialId)

        fun toInfoMaterialScreen(moduleId: Int, parentId: Int, materialId: Int): Navigation =
            ModuleLink("infos", moduleId, parentId, materialId)

        fun toInfoCategoryScreen(moduleId: Int, categoryId: Int): Navigation = ModuleLink("infos", moduleId, "category", categoryId)

        fun toRatingScreen(moduleId: Int): Navigation = ModuleLink("achievements", moduleId)

        fun toRatingDetailsScreen(moduleId: Int, userId: Int): Navigation = ModuleLink("achievements", moduleId, "user", userId)

        /** The results of [type] (all when [ResultType.None]) of module [filterModuleId]. */
        fun toResultsScreen(moduleId: Int, type: ResultType, filterModuleId: Int? = null): Navigation =
            ModuleLink("results", moduleId, "learning", type.takeIf { it != ResultType.None }?.name?.lowercase(), filterModuleId)

        fun toResultsKpiScreen(moduleId: Int): Navigation = ModuleLink("results", moduleId, "kpi")

        /** The user's info card (the profile module's "info" page). */
        fun toInfoUserScreen(): Navigation = ScreenNavigation.Forward(DashboardScreen::class.java)

        fun toFavoritesScreen(): Navigation = ScreenNavigation.Forward(DashboardScreen::class.java)

        fun toDownloadsScreen(): Navigation = ScreenNavigation.Forward(DashboardScreen::class.java)

        fun toMonthFocusDetailsScreen(): Navigation = ScreenNavigation.Forward(DashboardScreen::class.java)

        fun toDeadlineContentScreen(title: String, items: List<ComponentData>): Navigation =
            ScreenNavigation.Forward(DashboardScreen::class.java)

        fun toRewardsCategoryDetailsScreen(categoryId: Int, name: String): Navigation = toProfileRewardsScreen()
    }
}
