/*
 * Shows the profile dashboard: a pull-to-refresh list of widgets under a toolbar with messages,
 * profile and sync controls. Three view-model flows (widgets, toolbar state and user avatar) are
 * collected in the screen's lifecycle scope into collector objects, which update the adapter,
 * empty view, toolbar and avatar. Every tap inside a widget reaches one click listener. It
 * switches on a widget type string and usually resolves a module configuration, sends an analytics
 * action and navigates. Listeners come in pairs: the full-sync listener is added in onCreate and
 * removed in onDestroy, and the event-bus listener is added in onResume and removed in onPause.
 * Each resume asks the view model for an update.
 */
package com.elberex.profile.screens.dashboard

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.CounterBadge
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.ResultType
import com.elberex.core.data.Reward
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.lazyInject
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.results_widget.ContinueData
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.data.HeaderData
import com.elberex.myteam.screens.employee_details.EmployeeDetailsArgument
import com.elberex.profile.ElberexCountDownTimer
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.R
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.discover.DiscoverPair
import com.elberex.profile.screens.dashboard.adapter.favorites.FavoriteClickArguments
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusItemHolder
import com.elberex.core.screens.profile.progress.month_focus.adapter.PairData
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * As a FullSyncListener the screen receives sync outcomes only between onCreate, where it
 * registers, and onDestroy, where it unregisters.
 */
class DashboardScreen : ElberexScreen(), FullSyncListener {
    /**
     * Source of the widget, toolbar and avatar flows, and the target of like, reward-new and
     * refresh requests; internal visibility lets other code in the module read it.
     */
    internal val viewModel by viewModels<DashboardViewModel>()
    /**
     * Receives plain action strings through sendAction, while analyticTracker below sends named
     * profile events; a single click can use either one, depending on the widget.
     */
    private val tracker: AnalyticManager by lazyInject()
    private val configurationManager: ConfigurationManager by lazyInject()
    internal val userStorage: UserStorage by lazyInject()
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider by lazyInject()
    private val analyticTracker: ProfileAnalyticService by lazyInject()
    private val hapticsService: HapticsService by lazyInject()
    private val fullSyncService: FullSyncService by lazyInject()
    private val eventBus: AppEventBus by lazyInject()
    /**
     * Favorite item types that need a connection to open: in the "favorites" branch, tapping one
     * of these while offline shows a no-network message instead of navigating. Other types open
     * without a connection check.
     */
    private val onlineFavoriteWidgetModules = arrayListOf(
        "shop_product",
        "task",
        "discover",
        "team"
    )

    /**
     * Widgets currently known to the screen; the "badge" branch searches it to strip the is-new
     * marker from an unavailable reward.
     */
    internal val widgets: MutableList<Widget> = mutableListOf()

    /**
     * The single click handler given to the adapter. type names the widget, itemId and arg carry
     * optional data, and in most branches a null itemId or arg means the widget header was tapped
     * rather than an item. callback lets a branch report back to the widget. Types not matched
     * below do nothing.
     */
    private val widgetClickListener = object : DashboardAdapter.WidgetClickListener {
        override fun onWidgetClick(
            type: String,
            itemId: Int?,
            arg: Any?,
            callback: ((Any?) -> Unit)?
        ) {
            // Some type strings, such as "test" and "discover", appear both here and as
            // month-focus item kinds below. They are handled separately because the nested ones
            // are reached only through "month_focus".
            when (type) {
                "settings" -> {
                    navigate(ProfileAndroidRouter.toProfileSettingsScreen())
                }
                "month_focus" -> {
                    // A non-null arg means a focus item was tapped and must be a PairData; a null
                    // arg means the widget itself was tapped and opens the month-focus details
                    // screen.
                    if (arg != null) {
                        val monthFocusArg = (arg as PairData)
                        // The item kind in monthFocus picks the target; kinds not listed fall
                        // through to the empty else branch.
                        when (monthFocusArg.monthFocus) {
                            "info" -> {
                                tracker.sendAction("dashboard_focus_widget_material_btn")
                                // Only an InfoPair carries actualData, so an "info" item of
                                // another PairData type records the analytics action but opens
                                // nothing.
                                if (arg is MonthFocusItemHolder.InfoPair) {
                                    val materialData = arg.actualData
                                    // Each elvis return leaves the whole onWidgetClick, not just
                                    // this branch, so a material missing its id or module
                                    // component is silently ignored.
                                    val materialId: Int =
                                        (materialData.data[IdComponent::class.java] as? IdComponent)?.id
                                            ?: return
                                    val moduleId: Int =
                                        (materialData.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                            ?: return
                                    // A material that carries a link-use token is opened as an
                                    // external link from the lifecycle scope. Any other material
                                    // goes to the info material screen, which needs a parent id
                                    // and the module configuration.
                                    if (materialData.data[LinkUseTokenComponent::class.java] is LinkUseTokenComponent) {
                                        val linkUseTokenComponent =
                                            (materialData.data[LinkUseTokenComponent::class.java] as? LinkUseTokenComponent)
                                                ?: return
                                        lifeCycleScope.launch {
                                            openExternalLink(materialId, linkUseTokenComponent)
                                        }
                                    } else {
                                        val parentId: Int =
                                            (materialData.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id
                                                ?: return
                                        // This looks the module up by numeric id, while most other
                                        // branches use getSupportModuleConfiguration with a type
                                        // string.
                                        val infoModule =
                                            configurationManager.getModuleConfiguration(moduleId)
                                                ?: return
                                        val screen = ProfileAndroidRouter.toInfoMaterialScreen(
                                            infoModule.id,
                                            parentId,
                                            materialId
                                        )
                                        navigate(screen)
                                    }
                                }
                            }
                            "discover" -> {
                                // For a "discover" focus item, arg must be an InfoPair; its
                                // actualData is changed locally and then redrawn through refresh.
                                val discovery = arg as MonthFocusItemHolder.InfoPair
                                val material = discovery.actualData
                                val materialId: Int =
                                    (material.data[IdComponent::class.java] as? IdComponent)?.id
                                        ?: return
                                val moduleId: Int =
                                    (material.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                        ?: return
                                // A null itemId means the like control was tapped and the item
                                // stays in place; a non-null itemId means the item itself was
                                // opened.
                                if (itemId == null) {
                                    val data =
                                        (material.data[LikeComponent::class.java] as? LikeComponent)
                                            ?: return
                                    // The liked flag is flipped and the count moved by one: liked
                                    // 0 with 5 likes becomes isLiked true and likeCount 6, and
                                    // sendLike gets 1. The new LikeComponent replaces the old one
                                    // and the row is redrawn without waiting for the request.
                                    val isLiked = !data.liked.toBoolean()
                                    val likeCount = data.likes + if (isLiked) 1 else -1
                                    viewModel.sendLike(
                                        materialId,
                                        isLiked.toInt(),
                                        { likeFocusCallback(discovery, material) }
                                    )
                                    material.plusAssign(
                                        LikeComponent(
                                            isLiked.toInt(),
                                            likeCount
                                        )
                                    )
                                    discovery.refresh(material)
                                } else {
                                    val data =
                                        (material.data[ViewsComponent::class.java] as? ViewsComponent)
                                            ?: return
                                    // Opening also flips the viewed flag and moves the count
                                    // before navigating: viewed 0 with 10 views becomes viewed 1
                                    // with 11 views, and the row is refreshed first.
                                    val viewed = !data.viewed.toBoolean()
                                    val viewsCount = data.views + if (viewed) 1 else -1
                                    material.plusAssign(
                                        ViewsComponent(
                                            viewed.toInt(),
                                            viewsCount
                                        )
                                    )
                                    discovery.refresh(material)
                                    val module =
                                        configurationManager.getModuleConfiguration(moduleId)
                                            ?: return
                                    val screen = ProfileAndroidRouter.toDiscoverScreen(
                                        module.id,
                                        materialId
                                    )
                                    navigate(screen)
                                }
                            }
                            "test" -> {
                                // The "test" and "interview" items both open through the
                                // "evaluations" support module and need an itemId. The analytics
                                // action is sent even when one of them is missing.
                                tracker.sendAction("dashboard_focus_widget_material_btn")
                                itemId ?: return
                                val module =
                                    configurationManager.getSupportModuleConfiguration(
                                        "evaluations"
                                    )
                                        ?: return
                                navigate(ProfileAndroidRouter.toTestScreen(module.id, itemId))
                            }
                            "interview" -> {
                                tracker.sendAction("dashboard_focus_widget_material_btn")
                                itemId ?: return
                                val module =
                                    configurationManager.getSupportModuleConfiguration(
                                        "evaluations"
                                    )
                                        ?: return
                                navigate(ProfileAndroidRouter.toSurveyScreen(module.id, itemId))
                            }
                            "learning_program" -> {
                                // A program id goes in the third argument of toLearningItem and a
                                // track id in the second. The same order is used in the
                                // continue-learning, deadline, learning-items and favorites
                                // branches.
                                itemId ?: return
                                val trackId = itemId
                                val module =
                                    (arg as MonthFocusItemHolder.InfoPair).actualData.data[ModuleComponent::class.java] as? ModuleComponent
                                        ?: return
                                val screen =
                                    ProfileAndroidRouter.toLearningItem(module.moduleId, null, trackId)
                                navigate(screen)
                            }
                            "learning_track" -> {
                                itemId ?: return
                                val trackId = itemId
                                val module =
                                    (arg as MonthFocusItemHolder.InfoPair).actualData.data[ModuleComponent::class.java] as? ModuleComponent
                                        ?: return
                                val screen =
                                    ProfileAndroidRouter.toLearningItem(module.moduleId, trackId, null)
                                navigate(screen)
                            }
                            else -> {
                                // nothing
                            }
                        }
                    } else {
                        val monthFocusScreen = ProfileAndroidRouter.toMonthFocusDetailsScreen()
                        navigate(monthFocusScreen)
                    }
                }
                "team" -> {
                    // A non-null itemId is an employee row, which opens through
                    // startEmployeeScreen. Otherwise the header was tapped, and the team screen
                    // opens only when a "team" support module is configured.
                    if (itemId != null) {
                        tracker.sendAction("dashboard_myteam_employee_btn")
                        startEmployeeScreen(itemId)
                    } else {
                        tracker.sendAction("dashboard_myteam_name_btn")
                        val team = configurationManager.getSupportModuleConfiguration("team")

                        if (team != null) {
                            val screen = ProfileAndroidRouter.toMyTeamScreen(team.id)
                            navigate(screen)
                        }
                    }
                }
                "info" -> {
                    val screen = ProfileAndroidRouter.toInfoUserScreen()
                    navigate(screen)
                }
                "learning_items" -> {
                    // Both an item id and ComponentData are required. An item without
                    // HasMaterialsComponent needs the network, so offline it only shows a
                    // no-network message.
                    if (itemId == null || arg == null) {
                        return
                    }
                    val data = arg as? ComponentData ?: return
                    if (!data.contains(HasMaterialsComponent) && !viewModel.isOnline()) {
                        showMessage(CommonMessage.NoNetworkError())
                    } else {
                        tracker.sendAction("dashboard_lj_view_btn")
                        val module = data.data[ModuleComponent::class.java] as? ModuleComponent
                            ?: return
                        val moduleId = module.moduleId
                        // IsTrajectoryComponent decides the slot: such items open as a track
                        // (second argument), all others as a program (third argument).
                        if (data.contains(IsTrajectoryComponent)) {
                            val screen =
                                ProfileAndroidRouter.toLearningItem(moduleId, itemId, null)
                            navigate(screen)
                        } else {
                            val screen =
                                ProfileAndroidRouter.toLearningItem(moduleId, null, itemId)
                            navigate(screen)
                        }
                    }
                }
                "kpi" -> {
                    // The analytics action is sent after the navigation attempt and regardless of
                    // it, so it is recorded even when no "results" module is configured.
                    val results = configurationManager.getSupportModuleConfiguration("results")
                    if (results != null) {
                        navigate(ProfileAndroidRouter.toResultsKpiScreen(results.id))
                    }
                    tracker.sendAction("dashboard_kpi_btn")
                }
                "rating" -> {
                    // With an itemId the details of one rating open; without one the rating list
                    // opens. Both need the "achievements" support module.
                    if (itemId != null) {
                        val achievements = configurationManager.getSupportModuleConfiguration("achievements")
                        if (achievements != null) {
                            navigate(ProfileAndroidRouter.toRatingDetailsScreen(achievements.id, itemId))
                        }
                    } else {
                        val achievements = configurationManager.getSupportModuleConfiguration("achievements")
                        if (achievements != null) {
                            navigate(ProfileAndroidRouter.toRatingScreen(achievements.id))
                        }
                    }
                }
                "results" -> {
                    // The whole branch is skipped, with no analytics, when the results module is
                    // unavailable.
                    if (!moduleAvailabilityProvider.isModuleAvailable("results")) {
                        return
                    }
                    // A tapped row carries ResultData whose type string picks the ResultType:
                    // "tests" becomes ResultType.Test and any unknown string becomes
                    // ResultType.None. Its moduleId is passed along too. A header tap opens
                    // results with ResultType.None.
                    if (arg != null) {
                        val resultData = arg as ResultData
                        tracker.sendAction("dashboard_results_widget_btn")
                        val results =
                            configurationManager.getSupportModuleConfiguration("results")
                        if (results != null) {
                            val resultId = results.id
                            navigate(
                                ProfileAndroidRouter.toResultsScreen(
                                    resultId,
                                    when (resultData.type) {
                                        "interviews" -> ResultType.Survey
                                        "tests" -> ResultType.Test
                                        "events" -> ResultType.Events
                                        "learning_items" -> ResultType.LearningItems
                                        else -> ResultType.None
                                    },
                                    resultData.moduleId
                                )
                            )
                        }
                    } else {
                        tracker.sendAction("dashboard_results_name_btn")
                        val results =
                            configurationManager.getSupportModuleConfiguration("results")
                        if (results != null) {
                            navigate(
                                ProfileAndroidRouter.toResultsScreen(
                                    results.id,
                                    ResultType.None
                                )
                            )
                        }
                    }
                }
                "test" -> {
                    // An itemId opens that test; no itemId opens the tests main screen; both need
                    // the "evaluations" module.
                    if (itemId != null) {
                        tracker.sendAction("dashboard_tests_view_btn")
                        val test = configurationManager.getSupportModuleConfiguration("evaluations")
                        if (test != null) {
                            val screen = ProfileAndroidRouter.toTestScreen(test.id, itemId)
                            navigate(screen)
                        }
                    } else {
                        tracker.sendAction("dashboard_tests_name_btn")
                        val tests = configurationManager.getSupportModuleConfiguration("evaluations")
                        if (tests != null) {
                            val screen = ProfileAndroidRouter.toTestMainScreen(tests.id)
                            navigate(screen)
                        }
                    }
                    //Navigate to test or to my tests
                }
                "downloads" -> {
                    val screen = ProfileAndroidRouter.toDownloadsScreen()
                    navigate(screen)
                }
                "continue_learning" -> {
                    // The analytics action is sent before the checks, so it is recorded even when
                    // itemId or arg is missing. ContinueData.type then picks the track or program
                    // slot; other types open nothing.
                    tracker.sendAction("dashboard_continue_course_btn")
                    itemId ?: return
                    val data = (arg ?: return) as ContinueData
                    when (data.type) {
                        "learning_track" -> {
                            navigate(
                                ProfileAndroidRouter.toLearningItem(
                                    data.moduleId,
                                    itemId,
                                    null
                                )
                            )
                        }
                        "learning_program" -> {
                            navigate(
                                ProfileAndroidRouter.toLearningItem(
                                    data.moduleId,
                                    null,
                                    itemId
                                )
                            )
                        }
                        else -> {
                            // nothing
                        }
                    }
                }
                "badge" -> {//reward, reward category
                    // Three cases: arg with itemId is a Category that opens its details, arg
                    // without itemId is a Reward, and no arg opens the full rewards screen.
                    if (arg != null) {
                        if (itemId != null) {
                            //Category
                            val category = arg as Category
                            navigate(
                                ProfileAndroidRouter.toRewardsCategoryDetailsScreen(
                                    category.id, category.name.orEmpty()
                                )
                            )
                        } else {
                            //Reward
                            val reward = arg as Reward
                            // The reward is marked not new and reported to the view model before
                            // the availability check, so even an unavailable reward loses its new
                            // state.
                            reward.isNew = false
                            viewModel.sendRewardIsNew(reward)
                            if (!reward.isAvailable()) {

                                // For an unavailable reward, a message is shown. Then every
                                // "badge" widget's data is read as a RewardDataComponent and the
                                // badges are flattened. The first badge whose IdComponent id
                                // equals reward.assignmentId has IsNewComponent removed. Only that
                                // first match changes.
                                showMessage(Message.Resource(R.string.common_badge_unavailable_error))
                                //Remove is-new tag
                                widgets
                                    .filter { it.type == "badge" }
                                    .map { it.data }
                                    .flatMap { (it as RewardDataComponent).badgesData }
                                    .firstOrNull {
                                        val idComponent = it.data[IdComponent::class.java] as? IdComponent
                                        idComponent?.id == reward.assignmentId
                                    }
                                    ?.minusAssign(IsNewComponent)
                                return
                            }
                            // The callback is told false before the details screen opens; the
                            // details screen receives the reward, false, 0, null and the current
                            // user's id.
                            callback?.invoke(false)
                            navigate(
                                BaseRouter.toRewardDetailsScreen(
                                    reward,
                                    false,
                                    0,
                                    null,
                                    userStorage.user.id
                                )
                            )
                        }
                    } else {
                        val screen = ProfileAndroidRouter.toProfileRewardsScreen()
                        navigate(screen)
                    }
                }
                "banner" -> {
                    //Pair(isApplyButton, url)
                    val arg = arg as? Pair<Boolean, String> ?: return
                    // arg is a Pair of apply-button flag and url. A non-pair arg or an empty url
                    // ends the click before any analytics is sent.
                    val url = arg.second

                    if (url.isEmpty()) {
                        return
                    }

                    // The flag chooses which banner event is sent: true means the button inside
                    // the banner, false means the banner itself. Both then open the url.
                    if (arg.first) {
                        analyticTracker.sendOnBannerBtnClickEvent()
                    } else {
                        analyticTracker.sendOnBannerClickEvent()
                    }
                    navigate(Navigation.Url(url))
                }
                "discover" -> {
                    // An arg means a like toggle on a DiscoverPair: liked 0 with 3 likes becomes
                    // liked 1 with 4 likes and sends 1. Any other liked value becomes 0 and loses
                    // one like. The object changes before the request, and the pair and object go
                    // to discoverLikeCallback.
                    if (arg != null) {
                        val discoverPair = arg as DiscoverPair
                        val discover = discoverPair.discover

                        if (discover.liked == 0) {
                            discover.liked = 1
                            discover.likes += 1
                        } else {
                            discover.liked = 0
                            discover.likes -= 1
                        }
                        viewModel.sendLike(
                            discover.id,
                            discover.liked
                        ) { discoverLikeCallback(discoverPair, discover) }
                    } else if (itemId != null) {
                        // Without an arg, an itemId opens that discover item and no itemId opens
                        // the discover main screen; both need the "discovers" support module.
                        tracker.sendAction("dashboard_discover_view_btn")
                        val discover =
                            configurationManager.getSupportModuleConfiguration("discovers")
                        if (discover != null) {
                            val screen =
                                ProfileAndroidRouter.toDiscoverScreen(discover.id, itemId)
                            navigate(screen)
                        }
                    } else {
                        tracker.sendAction("dashboard_discover_name_btn")
                        val discover =
                            configurationManager.getSupportModuleConfiguration("discovers")
                        if (discover != null) {
                            val screen =
                                ProfileAndroidRouter.toDiscoverMainScreen(discover.id)
                            navigate(screen)
                        }
                    }
                }
                "entities_with_passing_date" -> {
                    // A null itemId means the widget header was tapped. Only a Widget arg is
                    // handled: its name and data list open the deadline content screen, and any
                    // other arg is ignored.
                    if (itemId == null) {
                        if (arg is Widget) {
                            val widgetTitle = arg.name
                            val widgetData = arg.data as List<ComponentData>
                            navigate(
                                ProfileAndroidRouter.toDeadlineContentScreen(
                                    widgetTitle,
                                    widgetData
                                )
                            )
                        }
                    } else {
                        // For an item tap, the type, id and module all come from the item's
                        // components. Any one missing ends the click.
                        val data = arg as? ComponentData ?: return
                        val deadlineModuleType = (data.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                            ?: return
                        // This local itemId shadows the parameter, so navigation uses the id from
                        // the IdComponent rather than the id passed in.
                        val itemId = (data.data[IdComponent::class.java] as? IdComponent)?.id
                            ?: return
                        val moduleId = (data.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                            ?: return
                        // Only learning programs and tracks open from this widget; other deadline
                        // types are ignored.
                        when (deadlineModuleType) {
                            "learning_program" -> {
                                navigate(
                                    ProfileAndroidRouter.toLearningItem(
                                        moduleId,
                                        null,
                                        itemId
                                    )
                                )
                            }
                            "learning_track" -> {
                                navigate(
                                    ProfileAndroidRouter.toLearningItem(
                                        moduleId,
                                        itemId,
                                        null
                                    )
                                )
                            }
                            else -> {
                                //run nothing
                            }
                        }
                    }
                }

                "favorites" -> {
                    // FavoriteClickArguments means an action on a favorite, such as its favorite
                    // toggle. It triggers haptic feedback on the root view and hands off to
                    // clickOnFavorite, along with the callback.
                    if (arg is FavoriteClickArguments) {
                        hapticsService.trigger(root)
                        clickOnFavorite(arg = arg, callback = callback)
                        return
                    } else {
                        // A null itemId opens the favorites list. The event sent depends on arg:
                        // null means the widget name was tapped, non-null means the profile
                        // button.
                        if (itemId == null) {
                            if (arg == null) {
                                analyticTracker.sendStartFavoriteListFromWidgetNameEvent()
                            } else {
                                analyticTracker.sendStartFavoriteScreenFromProfileBtnEvent()
                            }
                            navigate(ProfileAndroidRouter.toFavoritesScreen())
                        } else {
                            // A tapped favorite must be ComponentData; its type string selects the
                            // target screen below.
                            val itemData = arg as? ComponentData ?: return

                            val favoriteModuleType =
                                (itemData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                            // When the type component is missing, favoriteModuleType is null and
                            // contains is false, so no network check happens.
                            if (onlineFavoriteWidgetModules.contains(favoriteModuleType) &&
                                !viewModel.isOnline()
                            ) {
                                showMessage(CommonMessage.NoNetworkError())
                            } else {
                                // The analytics event is sent before the type is matched. The when
                                // has no else, so an unknown type is counted but opens nothing.
                                analyticTracker.sendStartFavoriteMaterialFromWidgetEvent()
                                when (favoriteModuleType) {
                                    "event" -> {
                                        val event =
                                            configurationManager.getSupportModuleConfiguration(
                                                "events"
                                            ) ?: return

                                        navigate(ProfileAndroidRouter.toEventScreen(event.id, itemId))
                                    }
                                    "test" -> {
                                        val test =
                                            configurationManager.getSupportModuleConfiguration(
                                                "evaluations"
                                            ) ?: return

                                        navigate(ProfileAndroidRouter.toTestScreen(test.id, itemId))
                                    }
                                    "task" -> {
                                        val task =
                                            configurationManager.getSupportModuleConfiguration(
                                                "tasks"
                                            ) ?: return
                                        navigate(ProfileAndroidRouter.toTaskScreen(task.id, itemId))
                                    }
                                    "interview" -> {
                                        val survey =
                                            configurationManager.getSupportModuleConfiguration(
                                                "evaluations"
                                            ) ?: return
                                        navigate(
                                            ProfileAndroidRouter.toSurveyScreen(
                                                survey.id, itemId
                                            )
                                        )
                                    }
                                    "competency_test" -> {
                                        val competency =
                                            configurationManager.getSupportModuleConfiguration(
                                                "evaluations"
                                            ) ?: return
                                        navigate(
                                            ProfileAndroidRouter.toCompetenciesScreen(
                                                competency.id, itemId
                                            )
                                        )
                                    }
                                    "discover" -> {
                                        val discover =
                                            configurationManager.getSupportModuleConfiguration(
                                                "discovers"
                                            ) ?: return
                                        navigate(
                                            ProfileAndroidRouter.toDiscoverScreen(
                                                discover.id, itemId
                                            )
                                        )
                                    }
                                    "info" -> {
                                        // An info material also needs its parent id, which comes
                                        // from the item's ParentIdComponent.
                                        val parentId =
                                            (itemData.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id
                                                ?: return
                                        val infoConfiguration =
                                            configurationManager.getSupportModuleConfiguration(
                                                "infos"
                                            ) ?: return
                                        val screen = ProfileAndroidRouter.toInfoMaterialScreen(
                                            infoConfiguration.id,
                                            parentId,
                                            itemId
                                        )
                                        navigate(screen)
                                    }
                                    "info_category" -> {
                                        val infoConfiguration =
                                            configurationManager.getSupportModuleConfiguration(
                                                "infos"
                                            ) ?: return
                                        val screen =
                                            ProfileAndroidRouter.toInfoCategoryScreen(
                                                infoConfiguration.id, itemId
                                            )
                                        navigate(screen)
                                    }
                                    "learning_program" -> {
                                        val module =
                                            itemData.data[ModuleComponent::class.java] as? ModuleComponent
                                                ?: return
                                        val screen =
                                            ProfileAndroidRouter.toLearningItem(
                                                module.moduleId,
                                                null,
                                                itemId
                                            )
                                        navigate(screen)
                                    }
                                    "learning_track" -> {
                                        val module =
                                            itemData.data[ModuleComponent::class.java] as? ModuleComponent
                                                ?: return
                                        val screen =
                                            ProfileAndroidRouter.toLearningItem(
                                                module.moduleId,
                                                itemId,
                                                null
                                            )
                                        navigate(screen)
                                    }
                                    "shop_product" -> {
                                        val giftShopConfiguration =
                                            configurationManager.getSupportModuleConfiguration(
                                                "shop"
                                            ) ?: return
                                        navigate(
                                            ProfileAndroidRouter.toGiftShopScreen(
                                                giftShopConfiguration.id,
                                                itemId
                                            )
                                        )
                                    }
                                    "team" -> {
                                        // Team favorites reuse the employee lookup, which needs no
                                        // module configuration until it navigates.
                                        startEmployeeScreen(itemId)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A change in any is-new state triggers a new toolbar request. The listener is registered only
     * while the screen is resumed.
     */
    private val eventListener = AppEventListener { event ->
        if (event is CoreEvents.IsNewChanged) {
            viewModel.requestToolbar()
        }
    }

    /**
     * Countdown timer shared with the adapter; the touch listener in onCreate resumes it whenever
     * a finger is lifted.
     */
    internal val timer = ElberexCountDownTimer()

    /**
     * attachToRoot is false, so the inflated view is returned unattached and the caller places it
     * in container.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_dashboard, container, false)
    }

    /**
     * Builds the view wiring first: list, adapter, touch handling, toolbar, sync button and
     * refresh layout. It then starts collecting the three flows, calls requestAnyData, and
     * registers for sync results.
     */
    override fun onCreate() {
        super.onCreate()

        val swipeRefreshLayout = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        val recyclerView = root.findViewById<RecyclerView>(R.id.list)
        // Both helpers receive the refresh layout; the horizontal listener also receives this
        // screen. The adapter gets them with the shared timer and the click listener.
        val horizontalListener = HorizontalListener(swipeRefreshLayout, this)
        val longPressListener = LongPressHandler(swipeRefreshLayout)
        val adapter = DashboardAdapter(
            timer,
            horizontalListener,
            widgetClickListener,
            longPressListener
        )

        // When the finger is lifted, resume the scroll timer and end the long press
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Returning false means the list never takes touches away from its children. The
            // listener only watches for ACTION_UP, the moment to resume the timer and end a long
            // press.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_UP) {
                    timer.resumeTimer()
                    longPressListener.onPressUp()
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        })

        // The empty view starts in the loading state before any widget data has been collected.
        val emptyFrameView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        emptyFrameView.state = EmptyFrameView.State.Loading

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.inflateMenu(com.elberex.core.R.menu.menu_dashboard)
        toolbar.setNavigationIcon(R.drawable.ic_menu)

        val messagesAction = toolbar.menu.findItem(R.id.messages)
        val profileAction = toolbar.menu.findItem(R.id.profile)

        // Custom action views replace the default menu item rendering, so clicks are handled by
        // listeners on the action views rather than by menu item callbacks.
        messagesAction.setActionView(R.layout.item_messages_badge)
        profileAction.setActionView(R.layout.item_menu_toolbar_profile)

        val counter = messagesAction.actionView?.findViewById<CounterBadge>(R.id.messages_count)
        val profileImage = profileAction.actionView?.findViewById<ImageView>(R.id.image)

        // The first available module of type "messages" supplies the id; with none configured the
        // tap does nothing.
        messagesAction.actionView?.setOnClickListener {
            val messagesConfiguration = configurationManager.availableModules
                .firstOrNull { it.type == "messages" } ?: return@setOnClickListener
            val messagesModule = messagesConfiguration.id
            navigate(ProfileAndroidRouter.toMessagesScreen(messagesModule))
        }

        profileAction.actionView?.setOnClickListener {
            navigate(ProfileAndroidRouter.toProfileScreen())
        }

        // Starts a full sync and spins the icon once, from 0 to 360 degrees around its center over
        // 1500 ms. The animation does not track how long the sync takes.
        root.findViewById<View>(R.id.sync_image).setOnClickListener { view ->
            onSyncClick()
            val rotate =
                RotateAnimation(
                    0f,
                    360f,
                    view.width / 2f,
                    view.height / 2f
                )
            rotate.duration = 1500
            view.startAnimation(rotate)
        }

        swipeRefreshLayout.setColorSchemeResources(com.elberex.core.R.color.refresh_color)
        swipeRefreshLayout.isEnabled = true
        // Pull-to-refresh goes through refresh, the same path as onResume and a finished sync.
        swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        lifeCycleScope.launch {
            // The widget collector gets the empty view, refresh layout, adapter and this screen,
            // so one emission can update the list, loading state and screen fields together.
            viewModel.getWidgetsFlow().collect(
                WidgetsCollector(
                    emptyView = emptyFrameView,
                    refreshLayout = swipeRefreshLayout,
                    adapter = adapter,
                    screen = this@DashboardScreen
                )
            )
        }
        // The menu view is inflated with no parent and handed to the toolbar collector. The
        // toolbar flow is requested for this screen's module id.
        lifeCycleScope.launch {
            val menu = View.inflate(context, R.layout.view_menu, null)
            viewModel.getToolbarFlow(module.id).collect(
                ToolbarStateCollector(
                    toolbar = toolbar,
                    menuIcon = menu,
                    messagesCount = counter,
                    messageMenuItem = messagesAction,
                    screen = this@DashboardScreen
                )
            )
        }
        // profileImage is null if the action view has no image view with that id; it is passed on
        // as is.
        lifeCycleScope.launch {
            viewModel.getUserAvatar().collect(
                ProfileImageCollector(
                    profileImage = profileImage
                )
            )
        }

        // Asks for the first data after all three collectors have been launched.
        viewModel.requestAnyData()
        fullSyncService.addListener(this)
    }

    /**
     * Unregistering before super.onDestroy means sync callbacks stop reaching the screen before it
     * is torn down.
     */
    override fun onDestroy() {
        fullSyncService.removeListener(this)
        super.onDestroy()
    }

    /**
     * Every resume requests an update, on top of the requestAnyData call in onCreate. The event
     * listener is added here and removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        refresh()
        eventBus.addListener(eventListener)
    }

    override fun onPause() {
        super.onPause()
        eventBus.removeListener(eventListener)
    }

    private fun refresh() {
        viewModel.requestUpdate()
    }

    /**
     * Loads the employee list on the IO dispatcher and finds the entry whose id matches. With no
     * match or no "team" module nothing opens. Only the employee id and manager id from the built
     * argument reach the employee screen. Any thrown error is shown as an error message.
     */
    private fun startEmployeeScreen(employeeId: Int) {
        lifeCycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    employee(this@DashboardScreen)
                }
                val employeeArguments: EmployeeDetailsArgument? =
                    response.find { it.id == employeeId }?.let { employee ->
                        EmployeeDetailsArgument(
                            employee,
                            HeaderData(employee.name, employee.lastActiveDate),
                            userStorage.user.id,
                            true
                        )
                    }
                employeeArguments?.let { arguments ->
                    configurationManager.getSupportModuleConfiguration("team")?.let {
                        navigate(ProfileAndroidRouter.toEmployeeScreen(it.id, arguments.employee.id, arguments.managerId))
                    }
                }
            } catch (e: Throwable) {
                showMessage(CommonMessage.error(e))
            }
        }
    }

    /**
     * Acts only when clickOn is "favorites" and the data has a type string. The actual work runs
     * in a coroutine through clickOnFavoriteWork, which receives the callback and this screen.
     */
    private fun clickOnFavorite(arg: FavoriteClickArguments, callback: ((Any?) -> Unit)?) {
        if (arg.clickOn != "favorites") {
            return
        }

        val actualData = arg.actualData
        val type = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: return

        lifeCycleScope.launch { clickOnFavoriteWork(callback, this@DashboardScreen, arg, type) }
    }

    /**
     * Screen arguments carrying only a module id.
     */
    class Arguments(val moduleId: Int) : ScreenArguments

    /**
     * A finished sync clears the error and refreshes the widgets; when no sync was needed, the
     * error is only cleared.
     */
    override fun onSyncFinished() {
        hideSyncError()
        refresh()
    }

    override fun onSyncNotNeeded() {
        hideSyncError()
    }

    /**
     * Failure and error both show the same sync error view; only onSyncFinished and
     * onSyncNotNeeded hide it.
     */
    override fun onSyncFailed() {
        showSyncError()
    }

    override fun onSyncError() {
        showSyncError()
    }

    private fun hideSyncError() {
        root.findViewById<View>(R.id.sync_error).visibility = View.GONE
    }

    private fun showSyncError() {
        root.findViewById<View>(R.id.sync_error).visibility = View.VISIBLE
    }

    /**
     * Tells the adapter about an orientation change; the call is skipped if the list's adapter is
     * not a DashboardAdapter.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (root.findViewById<RecyclerView>(R.id.list).adapter as? DashboardAdapter)?.orientationChanged()
    }

    /**
     * A pair of callbacks for the start and the release of a long press.
     */
    interface LongPressListener {

        fun onLongPress()
        fun onPressUp()
    }

    /**
     * Starts a full sync; its outcome comes back through the FullSyncListener callbacks above,
     * which toggle the sync error view.
     */
    fun onSyncClick() {
        fullSyncService.sync()
    }
}
