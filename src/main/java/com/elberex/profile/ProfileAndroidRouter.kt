/*
 * Navigation for the profile module. start sets the root screen and then follows a deep link's
 * next segment. The start functions wrap the companion's builders, and navigate hands ModuleLink
 * targets to the ModuleManager while every other target goes to the base router. Screens of this
 * module open as Forward navigations of their classes. Other modules' screens are built as links
 * under the in-app deep-link prefix: for example, toTaskScreen(3, 12) gives the prefix followed by
 * tasks/3/tasks/12.
 */
package com.elberex.profile

import android.content.Intent
import android.provider.Settings
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.Reward
import com.elberex.core.data.ResultType
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.Url
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.profile.ProfileMainArguments
import com.elberex.core.screens.cropper_screen.CropperScreen
import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.myteam.screens.employee_details.EmployeeDetailsArgument
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsArguments
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityScreen
import com.elberex.modules.ModuleManager
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.downloads.DownloadsScreen
import com.elberex.profile.screens.edit.EditPasswordScreen
import com.elberex.profile.screens.favorites.FavoriteMaterialsListScreen
import com.elberex.profile.screens.info.InfoScreen
import com.elberex.profile.screens.profile.ProfileMainScreen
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

    /**
     * The dashboard (on tablets its tabbed version, [ProfileMainScreen]); a link's page
     * (`dashboard/moduleId/info`) opens over it.
     */
    override fun start(deeplink: Deeplink?) {
        // The tablet resource flag picks the root. The phone dashboard gets this module's id, and
        // the tablet screen gets empty arguments.
        if (BaseApp.getApplication().resources.getBoolean(R.bool.is_tablet)) setRoot(ProfileMainScreen::class.java, ProfileMainArguments())
        else setRoot(DashboardScreen::class.java, DashboardScreen.Arguments(module.getId()))
        // Only the info segment is acted on. Any other segment, or no link at all, leaves just the
        // root.
        when (deeplink?.nextSegmentOrNull) {
            // The info card opens on top of the root just set, so going back returns to the
            // dashboard.
            ProfilePage.INFO.segment -> navigate(toInfoUserScreen())
        }
    }

    /**
     * The page id is passed on as the messages module id, giving messages/pageId.
     */
    fun startMessages(pageId: Int) = navigate(toMessagesScreen(pageId))
    fun startFavoritesScreen() = navigate(toFavoritesScreen())
    fun startInfoUserScreen() = navigate(toInfoUserScreen())
    fun startProfileSettingsScreen() = navigate(toProfileSettingsScreen())
    /**
     * Opens the screen by class with forward, without a companion builder.
     */
    fun startEditPasswordScreen() = forward(EditPasswordScreen::class.java)
    fun startDownloadsScreen() = navigate(toDownloadsScreen())
    fun startMonthFocusDetailsScreen() = navigate(toMonthFocusDetailsScreen())
    fun startDeadlineContentScreen(pageName: String, content: List<ComponentData>) = navigate(toDeadlineContentScreen(pageName, content))
    /**
     * Opens the signed-in user's rating badges, with no category.
     */
    fun startProfileRewardsScreen() = navigate(toProfileRewardsScreen())
    /**
     * A null category name becomes an empty string before the builder is called.
     */
    fun startRewardsCategoryDetailsScreen(category: Category) = navigate(toRewardsCategoryDetailsScreen(category.id, category.name.orEmpty()))
    /**
     * The link becomes infos/pageId/id/scroll, with a null id sent as 0.
     */
    fun startInfoMaterialScreen(pageId: Int, id: Int?, scroll: Int) = navigate(toInfoMaterialScreen(pageId, id ?: 0, scroll))
    fun startInfoCategoryScreen(moduleId: Int, categoryId: Int) = navigate(toInfoCategoryScreen(moduleId, categoryId))
    fun startTaskScreen(moduleId: Int, taskId: Int) = navigate(toTaskScreen(moduleId, taskId))
    fun startTestScreen(moduleId: Int, testId: Int) = navigate(toTestScreen(moduleId, testId))
    fun startTestsModule(moduleId: Int) = navigate(toTestMainScreen(moduleId))
    fun startSurveyScreen(moduleId: Int, surveyId: Int) = navigate(toSurveyScreen(moduleId, surveyId))
    fun startCompetenciesScreen(moduleId: Int, testId: Int) = navigate(toCompetenciesScreen(moduleId, testId))
    fun startEventScreen(moduleId: Int, eventId: Int) = navigate(toEventScreen(moduleId, eventId))
    fun startDiscoverScreen(pageId: Int, discoverId: Int) = navigate(toDiscoverScreen(pageId, discoverId))
    fun startDiscoverMainScreen(moduleId: Int) = navigate(toDiscoverMainScreen(moduleId))
    fun startGiftShopScreen(moduleId: Int, productId: Int) = navigate(toGiftShopScreen(moduleId, productId))
    fun startRatingScreen(moduleId: Int) = navigate(toRatingScreen(moduleId))
    fun startRatingDetailsScreen(moduleId: Int, userId: Int) = navigate(toRatingDetailsScreen(moduleId, userId))
    /**
     * When filterModuleId is null, it is left out of the link, because null segments are dropped.
     */
    fun startResultsScreen(moduleId: Int, type: ResultType, filterModuleId: Int? = null) =
        navigate(toResultsScreen(moduleId, type, filterModuleId))
    fun startResultsKpiScreen(moduleId: Int) = navigate(toResultsKpiScreen(moduleId))
    fun startMyTeamScreen(moduleId: Int) = navigate(toMyTeamScreen(moduleId))
    /**
     * This link is built inline, since there is no companion builder for learning programs.
     */
    fun startLearningProgramsScreen(moduleId: Int) = navigate(ModuleLink("learning_programs", moduleId))

    /** The employee of [argument] in team module [moduleId]; without one, the team. */
    fun startEmployeeScreen(moduleId: Int, argument: EmployeeDetailsArgument?) = navigate(
        argument?.let { toEmployeeScreen(moduleId, it.employee.id, it.managerId) } ?: toMyTeamScreen(moduleId)
    )

    /**
     * Uses the base router's builder for reward details rather than a module link.
     */
    fun startRewardDetailsScreen(reward: Reward, isRating: Boolean, details: Int, managerId: Int?, userId: Int) =
        navigate(BaseRouter.toRewardDetailsScreen(reward, isRating, details, managerId, userId))

    /** A web link or an in-app link ([ModuleLink]'s form). */
    fun openLink(url: String) {
        // The in-app link prefix from the assembly decides how a url is opened.
        val inApp = BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get()
        // A url that starts with that prefix is wrapped as a module link without change. Anything
        // else opens as a web url.
        navigate(if (url.startsWith(inApp)) ModuleLink.of(url) else Navigation.Url(url))
    }

    /** Crops the picture at [path] (a file or content uri); [callback] gets the cropped file. */
    fun startCropperScreen(path: String, callback: CropperScreenCallback) =
        forward(CropperScreen::class.java, CropperScreen.Arguments(path, callback))

    /** The system's notification settings of this app ([packageName], [uid]). */
    fun toNotificationSystemSettings(packageName: String, uid: Int) {
        // Opens the system's notification settings page for the given package. The uid also goes
        // as the plain extra app_uid.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            .putExtra("app_uid", uid)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The activity is started from the application context, not an Activity, so the intent
        // carries FLAG_ACTIVITY_NEW_TASK.
        BaseApp.getApplication().startActivity(intent)
    }

    /**
     * Every start function passes through here, so module links never reach the base router.
     */
    override fun navigate(navigation: Navigation) {
        // The ModuleManager gets only the url string and resolves the target module from it.
        when (navigation) {
            is ModuleLink -> BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
                .forward(navigation.url)
            else -> super.navigate(navigation)
        }
    }

    /** Opens the screen of module [moduleId] (of [type]) that [segments] name, over this module. */
    class ModuleLink private constructor(val url: String) : Navigation() {
        /**
         * Appends the type, the module id and each non-null segment, as text, to the in-app
         * prefix. For example, ("learning_items", 4, "program", null) gives
         * prefix/learning_items/4/program.
         */
        constructor(type: String, moduleId: Int, vararg segments: Any?) : this(
            com.elberex.core.parser.Url(BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get())
                .apply { addPathSegments(type, moduleId.toString(), *segments.filterNotNull().map { it.toString() }.toTypedArray()) }
                .stringUrl
        )

        /**
         * With the constructor private, of is the only way to wrap a ready-made url.
         */
        companion object {
            /** An in-app link as it is. */
            fun of(url: String) = ModuleLink(url)
        }
    }

    /**
     * Builders for each destination. This module's screens become Forward navigations, and other
     * modules' screens become ModuleLinks.
     */
    companion object {
        /**
         * The profile screen, opened by class with no arguments.
         */
        fun toProfileScreen(): Navigation = ScreenNavigation.Forward(ProfileScreen::class.java)

        /**
         * Settings and both locale screens also open by class alone.
         */
        fun toProfileSettingsScreen(): Navigation = ScreenNavigation.Forward(ProfileSettingsScreen::class.java)

        fun toChangeInterfaceLocaleScreen(): Navigation = ScreenNavigation.Forward(ChangeInterfaceLocaleScreen::class.java)

        fun toChangeContentLocaleScreen(): Navigation = ScreenNavigation.Forward(ChangeContentLocaleScreen::class.java)

        /** The badges of the user's rating (those of category [categoryId] when it is given). */
        fun toProfileRewardsScreen(categoryId: Int? = null): Navigation = ScreenNavigation.Forward(
            RewardsInfinityScreen::class.java,
            RewardsArguments(0, BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).user.id, isRating = true, categoryId = categoryId)
        )

        /**
         * The messages module's root, with no further segments.
         */
        fun toMessagesScreen(moduleId: Int): Navigation = ModuleLink("messages", moduleId)

        /** A learning track ([trackId]) or program ([programId]) of learning module [moduleId]. */
        fun toLearningItem(moduleId: Int, trackId: Int?, programId: Int?): Navigation =
            if (trackId != null) ModuleLink("learning_items", moduleId, "track", trackId)
            else ModuleLink("learning_items", moduleId, "program", programId)

        /**
         * Tests, surveys and competencies all live under the evaluations type. They are told apart
         * by the third segment: test, interview or competency.
         */
        fun toTestMainScreen(moduleId: Int): Navigation = ModuleLink("evaluations", moduleId)

        fun toTestScreen(moduleId: Int, testId: Int): Navigation = ModuleLink("evaluations", moduleId, "test", testId)

        fun toSurveyScreen(moduleId: Int, surveyId: Int): Navigation = ModuleLink("evaluations", moduleId, "interview", surveyId)

        fun toCompetenciesScreen(moduleId: Int, testId: Int): Navigation = ModuleLink("evaluations", moduleId, "competency", testId)

        /**
         * Events open in their scheduled section: events/moduleId/scheduled/eventId.
         */
        fun toEventScreen(moduleId: Int, eventId: Int): Navigation = ModuleLink("events", moduleId, "scheduled", eventId)

        /**
         * The tasks type repeats as the section segment: tasks/moduleId/tasks/taskId.
         */
        fun toTaskScreen(moduleId: Int, taskId: Int): Navigation = ModuleLink("tasks", moduleId, "tasks", taskId)

        /**
         * The team module's root. The employee builder below adds employee, then the employee id,
         * then the manager id.
         */
        fun toMyTeamScreen(moduleId: Int): Navigation = ModuleLink("team", moduleId)

        fun toEmployeeScreen(moduleId: Int, employeeId: Int, managerId: Int): Navigation =
            ModuleLink("team", moduleId, "employee", employeeId, managerId)

        /**
         * The product id follows the module id directly, with no section segment.
         */
        fun toGiftShopScreen(moduleId: Int, productId: Int): Navigation = ModuleLink("shop", moduleId, productId)

        fun toDiscoverMainScreen(moduleId: Int): Navigation = ModuleLink("discovers", moduleId)

        /**
         * Same shape as the shop link: discovers/moduleId/materialId.
         */
        fun toDiscoverScreen(moduleId: Int, materialId: Int): Navigation = ModuleLink("discovers", moduleId, materialId)

        /**
         * Both ids go in as bare segments: infos/moduleId/parentId/materialId.
         */
        fun toInfoMaterialScreen(moduleId: Int, parentId: Int, materialId: Int): Navigation =
            ModuleLink("infos", moduleId, parentId, materialId)

        /**
         * Categories add a category segment before the id.
         */
        fun toInfoCategoryScreen(moduleId: Int, categoryId: Int): Navigation = ModuleLink("infos", moduleId, "category", categoryId)

        /**
         * Ratings use the achievements type. A user's page adds user and the id.
         */
        fun toRatingScreen(moduleId: Int): Navigation = ModuleLink("achievements", moduleId)

        fun toRatingDetailsScreen(moduleId: Int, userId: Int): Navigation = ModuleLink("achievements", moduleId, "user", userId)

        /** The results of [type] (all when [ResultType.None]) of module [filterModuleId]. */
        fun toResultsScreen(moduleId: Int, type: ResultType, filterModuleId: Int? = null): Navigation =
            ModuleLink("results", moduleId, "learning", type.takeIf { it != ResultType.None }?.name?.lowercase(), filterModuleId)

        /**
         * KPI results share the results type, with a kpi segment where the learning results have
         * learning.
         */
        fun toResultsKpiScreen(moduleId: Int): Navigation = ModuleLink("results", moduleId, "kpi")

        /** The user's info card (the profile module's "info" page). */
        fun toInfoUserScreen(): Navigation = ScreenNavigation.Forward(InfoScreen::class.java)

        /**
         * Favorites and downloads are screens of this module, opened by class.
         */
        fun toFavoritesScreen(): Navigation = ScreenNavigation.Forward(FavoriteMaterialsListScreen::class.java)

        fun toDownloadsScreen(): Navigation = ScreenNavigation.Forward(DownloadsScreen::class.java)

        /**
         * Opens the dashboard screen again, with no arguments.
         */
        fun toMonthFocusDetailsScreen(): Navigation = ScreenNavigation.Forward(DashboardScreen::class.java)

        /**
         * Also opens the dashboard screen with no arguments.
         */
        fun toDeadlineContentScreen(title: String, items: List<ComponentData>): Navigation =
            ScreenNavigation.Forward(DashboardScreen::class.java)

        /**
         * A category's details are the rating badges of that category.
         */
        fun toRewardsCategoryDetailsScreen(categoryId: Int, name: String): Navigation = toProfileRewardsScreen(categoryId)
    }
}
