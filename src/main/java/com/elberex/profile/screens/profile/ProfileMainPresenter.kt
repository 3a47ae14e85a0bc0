/*
 * Drives the current user's profile dashboard. It loads widgets from the interactor and falls back
 * to local widgets on failure, keeps the new-messages badge current, and turns widget clicks into
 * analytics calls and router navigation. Work runs in coroutines on the main dispatcher under one
 * supervisor job, with blocking calls moved to the IO dispatcher; likes go through RxJava instead.
 * While the screen is shown, the presenter listens to the full-sync service, and a finished sync
 * triggers another refresh. The listener is added in showed and removed in hided, and the job is
 * cancelled in destroy.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.showMessage
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.core.app.BaseApp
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
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.screens.profile.ProfileMainArguments
import com.elberex.core.screens.profile.TabsWidgets
import com.elberex.core.screens.profile.progress.discover.adapter.DiscoverPair
import com.elberex.core.screens.profile.progress.favorites.FavoriteClickArguments
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusItemHolder
import com.elberex.core.screens.profile.progress.month_focus.adapter.PairData
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.view.results_widget.ContinueData
import com.elberex.core.view.results_widget.LikeDto
import com.elberex.core.view.results_widget.ProfileRatingWidgetDataItem
import com.elberex.core.view.results_widget.ProfileResultsWidgetDataItem
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.data.HeaderData
import com.elberex.myteam.screens.employee_details.EmployeeDetailsArgument
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.screens.dashboard.OFFLINE_NO_NETWORK
import com.elberex.profile.screens.dashboard.OFFLINE_SERVER_ERROR

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class ProfileMainPresenter @Inject constructor(
    private val mainThread: Scheduler,
    private val fullSyncService: FullSyncService,
    moduleAvailabilityProvider: ModuleAvailabilityProvider,
    moduleDescriptionProvider: ModuleDescriptionProvider,
    tracker: AnalyticManager,
    userStorage: UserStorage,
    appEventBus: AppEventBus,
    phoneCallAppLauncher: PhoneCallAppLauncher,
    emailAppLauncher: EmailAppLauncher
) :
    BaseProfileMainPresenter<ProfileAndroidRouter, ProfileMainInteractor,
                ProfileMainArguments, ProfileMainPresenter, UserProfileMainView>
        (
            moduleAvailabilityProvider,
            moduleDescriptionProvider,
            tracker,
            userStorage,
            appEventBus,
            phoneCallAppLauncher,
            emailAppLauncher
        ), FullSyncListener,
        CoroutineScope {

    /** One parent for every launch here; cancelled when the screen is destroyed. */
    private val job = SupervisorJob()
    /**
     * Main dispatcher plus the supervisor job, so the view can be touched directly after each
     * withContext; one failed launch does not cancel the others, and all are cancelled together by
     * job.cancel() in destroy.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Last widget set loaded by getWidgets, or null before the first load; the badge click handler
     * reads it again to clear a badge's new flag.
     */
    var widgets: TabsWidgets? = null

    /**
     * Resolved eagerly from the application assembly when the presenter is constructed, unlike
     * configurationManager below, which is looked up on first use.
     */
    private val analyticTracker: ProfileAnalyticService = BaseApp
        .getApplication()
        .assembly
        .getInstance(ProfileAnalyticService::class.java)

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp
            .getApplication()
            .assembly
            .getInstance(ConfigurationManager::class.java)
    }

    /**
     * Favourite item types that cannot be opened offline; if the device is offline, a click on one
     * of these shows the no-network toast instead of navigating.
     */
    private val onlineFavoriteWidgetModules = arrayListOf(
        "shop_product",
        "task",
        "discover",
        "team"
    )


    /**
     * Looked up once on first access and then cached by lazy, so a messages module configured
     * later is not seen; null when no such support module exists.
     */
    private val messagesModuleId: Int? by lazy {
        configurationManager.getSupportModuleConfiguration("messages")?.id
    }

    /**
     * Only IsNewChanged events for the messages module trigger a recount; if messagesModuleId is
     * null, the null check keeps any event from matching.
     */
    override fun onEvent(event: AppEvent) {
        when (event) {
            is CoreEvents.IsNewChanged -> {
                val eventId = event.moduleId
                if (messagesModuleId != null && eventId == messagesModuleId) {
                    updateMessagesCount()
                }
            }
        }
    }

    /**
     * Rating stays hidden until getWidgets decides between rating, materials or empty; a tab
     * passed in the arguments is selected right away.
     */
    override fun viewCreated() {
        super.viewCreated()
        view.hideRating()
        arguments
            ?.profileTab
            ?.let { view.showTab(it.value) }
    }

    /**
     * Registering here pairs with removeListener in hided, so sync callbacks only arrive while the
     * screen is visible.
     */
    override fun showed() {
        super.showed()
        fullSyncService.addListener(this)
        tracker.sendAction("dashboard_section_open")
        view.invalidateOptionsMenu()

        // The count is computed on the IO dispatcher and applied back on the main dispatcher,
        // after the interactor has updated its message count.
        launch {
            interactor.updateMessageCount()
            val count = withContext(Dispatchers.IO) {
                showedMessagesCount(this@ProfileMainPresenter)
            }
            view.setNewMessagesCount(count)
        }
    }

    /**
     * Starts the message recount in parallel with loading. When statistics exist and the device is
     * online, a full sync runs and onSyncFinished calls refresh again. Otherwise widgets load
     * directly for the current user with -1 as the manager id.
     */
    override fun refresh() {
        launch {
            interactor.updateMessageCount()
            val count = withContext(Dispatchers.IO) {
                refreshMessagesCount(this@ProfileMainPresenter)
            }
            view.setNewMessagesCount(count)
        }
        if (fullSyncService.hasStatistics && interactor.isOnline()) {
            fullSyncService.sync(this)
        } else {
            getWidgets(userStorage.user.id, -1)
        }
    }

    /**
     * Recount without calling interactor.updateMessageCount first; used when an IsNewChanged event
     * arrives for the messages module.
     */
    private fun updateMessagesCount() {
        launch {
            val count = withContext(Dispatchers.IO) {
                updateMessagesCountValue(this@ProfileMainPresenter)
            }
            view.setNewMessagesCount(count)
        }
    }

    /**
     * Does nothing if no messages support module is configured.
     */
    fun onMessagesClick() {
        val support = configurationManager.getSupportModuleConfiguration("messages")

        if (support != null) {
            router.startMessages(pageId = support.id)
        }
    }

    /**
     * A successful but empty progress list is also treated as failure. error() throws
     * IllegalStateException, which is not an IOException, so the local widgets are loaded with
     * OFFLINE_SERVER_ERROR. Only an IOException shows an error message and loads them with
     * OFFLINE_NO_NETWORK. The view is filled afterwards in either case.
     */
    override fun getWidgets(id: Int, managerId: Int) {
        launch(coroutineContext) {
            try {
                widgets = withContext(Dispatchers.IO) { interactor.getWidgets(id, managerId) }
                // Example: a server response with progressWidgets = [] goes through the catch
                // block and the local widgets are shown instead.
                if (widgets?.progressWidgets?.isEmpty() == true) {
                    error("empty progress widget list")
                }
            } catch (e: Throwable) {
                e.printStackTrace()

                widgets = if (e !is IOException) {
                    withContext(Dispatchers.IO) { interactor.getLocalWidgets(OFFLINE_SERVER_ERROR) }
                } else {
                    showMessage(view, CommonMessage.error(e))
                    withContext(Dispatchers.IO) { interactor.getLocalWidgets(OFFLINE_NO_NETWORK) }
                }
            }

            view.hideErrorMessage()
            // Null widgets, for example when the local fallback also returns null, show empty
            // lists rather than failing.
            view.showProgress(widgets?.progressWidgets ?: emptyList())
            view.showProfileData(widgets?.dataWidgets ?: emptyList())
            val raiting = widgets?.profile?.item

            // The profile item picks the header: a rating item shows place and points, a results
            // item shows percent and count, and anything else, including null, shows the empty
            // rating.
            when (raiting) {
                is ProfileRatingWidgetDataItem -> view.showRating(
                    id,
                    raiting.place,
                    raiting.points
                )
                is ProfileResultsWidgetDataItem -> view.showMaterials(
                    raiting.percent,
                    raiting.count,
                    true
                )
                else -> view.showEmptyRating()
            }
            widgets?.apply {
                view.setUserName(profile.name, profile.lastName)
                view.setUserAvatar(profile.avatar)
            }

            view.hidePlaceholder()
            view.hideRefreshing()
            // Other screens are told the profile changed on every completed load, whether the data
            // came from the server or the local fallback.
            appEventBus.fireEventOnUiThread(CoreEvents.ProfileChanged())
        }
    }

    override fun hided() {
        super.hided()
        fullSyncService.removeListener(this)
    }

    /**
     * Cancelling first stops pending launches from touching the view after the base class has torn
     * the presenter down.
     */
    override fun destroy() {
        job.cancel()
        super.destroy()
    }

    /**
     * Reloads after a sync. refresh may start another sync when statistics exist and the device is
     * online.
     */
    override fun onSyncFinished() {
        view.hideSyncError()
        refresh()
    }

    override fun onSyncNotNeeded() {
        view.hideSyncError()
    }

    override fun onSyncFailed() {
        view.showSyncError()
    }

    override fun onSyncError() {
        view.showSyncError()
    }

    /**
     * Dispatches on the widget type string, and inside each type on whether id and arg are null;
     * together they tell a header click from a click on one item. A missing module configuration
     * ends the click through ?: return, with no navigation and no message.
     */
    override fun onWidgetClick(type: String, id: Int?, arg: Any?, callback: ((Any?) -> Unit)?) {
        when (type) {
            "favorites" -> {
                // Clicks on the favourites widget come in three shapes: a FavoriteClickArguments
                // object, a null id meaning the list itself, or an item id with its ComponentData.
                if (arg is FavoriteClickArguments) {
                    view.trigger()
                    clickOnFavorite(arg, callback)
                } else if (id == null) {
                    // Both branches open the same favourites screen; only the analytics event
                    // differs, depending on whether arg is null.
                    if (arg == null) {
                        analyticTracker.sendStartFavoriteListFromWidgetNameEvent()
                    } else {
                        analyticTracker.sendStartFavoriteScreenFromProfileBtnEvent()
                    }
                    router.startFavoritesScreen()
                } else {
                    val actualData = arg as? ComponentData ?: return
                    val component = actualData.data[TypeStringComponent::class.java] as? TypeStringComponent
                    val innerType = component?.type
                    // An item with no type string skips this check and then matches no branch
                    // below, so it only records the analytics event.
                    if (innerType != null && onlineFavoriteWidgetModules.contains(innerType) && !interactor.isOnline()) {
                        view.showNoNetworkToast()
                        return
                    }
                    analyticTracker.sendStartFavoriteMaterialFromWidgetEvent()
                    when (innerType) {
                        "learning_program" -> {
                            val module = actualData.data[ModuleComponent::class.java] as? ModuleComponent
                                    ?: return
                            // Programs pass the id as the third argument of toLearningItem and
                            // tracks as the second; the same order holds in every branch of this
                            // method that opens a learning item.
                            router.navigate(
                                    ProfileAndroidRouter.toLearningItem(
                                            module.moduleId,
                                            null,
                                            id
                                    )
                            )
                        }
                        "learning_track" -> {
                            val module = actualData.data[ModuleComponent::class.java] as? ModuleComponent
                                    ?: return
                            router.navigate(
                                    ProfileAndroidRouter.toLearningItem(
                                            module.moduleId,
                                            id,
                                            null
                                    )
                            )
                        }
                        "info" -> {
                            val parentId =
                                (actualData.data[ParentIdComponent::class.java] as? ParentIdComponent ?: return).id
                            router.startInfoMaterialScreen(
                                configurationManager.getSupportModuleConfiguration("infos")?.id ?: return,
                                parentId,
                                id
                            )
                        }
                        "task" -> router.startTaskScreen(configurationManager.getSupportModuleConfiguration("tasks")?.id ?: return, id)

                        "team" -> startEmployeeScreen(id)

                        "test" -> router.startTestScreen(configurationManager.getSupportModuleConfiguration("evaluations")?.id ?: return, id)

                        "event" -> router.startEventScreen(configurationManager.getSupportModuleConfiguration("events")?.id ?: return, id)

                        "discover" -> router.startDiscoverScreen(configurationManager.getSupportModuleConfiguration("discovers")?.id ?: return, id)

                        "interview" -> router.startSurveyScreen(configurationManager.getSupportModuleConfiguration("evaluations")?.id ?: return, id)

                        "shop_product" -> router.startGiftShopScreen(configurationManager.getSupportModuleConfiguration("shop")?.id ?: return, id)

                        "info_category" -> router.startInfoCategoryScreen(
                            configurationManager.getSupportModuleConfiguration("infos")?.id ?: return,
                            id
                        )

                        "competency_test" -> router.startCompetenciesScreen(
                            configurationManager.getSupportModuleConfiguration("evaluations")?.id ?: return,
                            id
                        )
                    }
                }
            }
            "rating" -> {
                // An id opens one rating's details; without one the achievements list opens.
                if (id != null) {
                    router.startRatingDetailsScreen(
                        configurationManager.getSupportModuleConfiguration("achievements")?.id
                            ?: return, id
                    )
                } else {
                    router.startRatingScreen(
                        configurationManager.getSupportModuleConfiguration("achievements")?.id
                            ?: return
                    )
                }
            }

            "continue_learning" -> {
                // The analytics action is sent before the id check, so it is recorded even when
                // the click then does nothing.
                tracker.sendAction("dashboard_continue_course_btn")
                if (id == null) return
                // A null arg ends the click; a type other than the two learning kinds matches
                // nothing and also does nothing.
                val data = (arg as ContinueData?) ?: return

                when (data.type) {
                    "learning_program" -> router.navigate(
                        ProfileAndroidRouter.toLearningItem(
                            data.moduleId,
                            null,
                            id
                        )
                    )

                    "learning_track" -> router.navigate(
                        ProfileAndroidRouter.toLearningItem(
                            data.moduleId,
                            id,
                            null
                        )
                    )
                }
            }
            "learning_items" -> {
                if (id != null && arg != null) {
                    val actualData = arg as? ComponentData ?: return

                    // Offline opening is only allowed for items that carry HasMaterialsComponent;
                    // an item with IsTrajectoryComponent opens as a track, anything else as a
                    // program.
                    if (!actualData.contains(HasMaterialsComponent) && !interactor.isOnline()) {
                        view.showNoNetworkToast()
                        return
                    }


                    val moduleId =
                        (actualData.data[ModuleComponent::class.java] as? ModuleComponent ?: return).moduleId
                    when {
                        actualData.contains(IsTrajectoryComponent) -> {
                            analyticTracker.sendTrackOpenEvent()
                            router.navigate(
                                ProfileAndroidRouter.toLearningItem(
                                    moduleId,
                                    id,
                                    null
                                )
                            )
                        }
                        else -> {
                            analyticTracker.sendProgramOpenEvent()
                            router.navigate(
                                ProfileAndroidRouter.toLearningItem(
                                    moduleId,
                                    null,
                                    id
                                )
                            )
                        }
                    }
                } else {
                    // A click without an id or arg is a click on the widget header and opens the
                    // full learning programs list.
                    tracker.sendAction("dashboard_lj_name_btn")
                    router.startLearningProgramsScreen(
                        configurationManager.getSupportModuleConfiguration("learning_programs")?.id
                            ?: return
                    )
                }
            }
            "kpi" -> {
                // The KPI action is tracked even when no results module is configured and no
                // screen opens.
                configurationManager.getSupportModuleConfiguration("results")?.let {
                    router.startResultsKpiScreen(it.id)
                }
                tracker.sendAction("dashboard_kpi_btn")
            }
            "info" -> {
                router.startInfoUserScreen()
            }

            "team" -> {
                if (id != null) {
                    tracker.sendAction("dashboard_myteam_employee_btn")
                    startEmployeeScreen(id)
                } else {
                    tracker.sendAction("dashboard_myteam_name_btn")
                    router.startMyTeamScreen(
                        configurationManager.getSupportModuleConfiguration("team")?.id
                            ?: return
                    )
                }
            }

            "test" -> {
                if (id != null) {
                    tracker.sendAction("dashboard_tests_view_btn")
                    router.startTestScreen(
                        configurationManager.getSupportModuleConfiguration("evaluations")?.id
                            ?: return, id
                    )
                } else {
                    tracker.sendAction("dashboard_tests_name_btn")
                    router.startTestsModule(
                        configurationManager.getSupportModuleConfiguration("evaluations")?.id
                            ?: return
                    )
                }
            }

            "badge" -> {
                // arg null opens all rewards; a non-null id means arg is a Category; otherwise arg
                // is the Reward itself.
                if (arg == null) {
                    router.startProfileRewardsScreen()
                } else if (id != null) {
                    val category = arg as Category
                    router.startRewardsCategoryDetailsScreen(category)
                } else {
                    val reward = arg as Reward
                    // The reward is marked as seen locally and on the server before checking
                    // whether it is available.
                    reward.isNew = false
                    interactor.sendRewardIsNew(reward)
                    if (!reward.isAvailable()) {
                        view.showUnavailableReward()

                        // For an unavailable reward, the matching badge item in the loaded badge
                        // widgets is found by comparing its IdComponent id with
                        // reward.assignmentId. Its IsNewComponent is removed so the list redraws
                        // without the new marker.
                        val componentData = widgets?.progressWidgets?.filter { it.type == "badge" }
                            ?.map { it.data } as List<RewardDataComponent>

                        val list = mutableListOf<ComponentData>()
                        componentData.forEach {
                            list.addAll(it.badgesData)
                        }

                        list.find { singleData ->
                            (singleData.data[IdComponent::class.java] as? IdComponent)?.id == reward.assignmentId
                        }?.minusAssign(IsNewComponent)
                        view.notifyDataSetChanged()
                    } else {
                        // An available reward reports false to the caller's callback before its
                        // details screen opens.
                        callback?.invoke(false)
                        router.startRewardDetailsScreen(
                            reward,
                            false,
                            0,
                            null,
                            userStorage.user.id
                        )
                    }
                }
            }
            "discover" -> {
                // The like is flipped locally before the request is sent. Example: liked 0 with 5
                // likes becomes liked 1 with 6, and the server receives 1. discoverLikeChanged
                // runs only after the request succeeds.
                if (arg != null) {
                    val pair = arg as DiscoverPair
                    val discover = pair.discover
                    if (discover.liked == 0) {
                        discover.liked = 1
                        discover.likes += 1
                    } else {
                        discover.liked = 0
                        discover.likes -= 1
                    }
                    sendLike(discover.id, discover.liked) {
                        discoverLikeChanged(pair, discover)
                    }
                } else if (id != null) {
                    tracker.sendAction("dashboard_discover_view_btn")
                    router.startDiscoverScreen(
                        configurationManager.getSupportModuleConfiguration("discovers")?.id
                            ?: return, id
                    )
                } else {
                    tracker.sendAction("dashboard_discover_name_btn")
                    router.startDiscoverMainScreen(
                        configurationManager.getSupportModuleConfiguration("discovers")?.id
                            ?: return
                    )
                }
            }

            "downloads" -> {
                router.startDownloadsScreen()
            }
            "settings" -> {
                router.startProfileSettingsScreen()
            }
            "entities_with_passing_date" -> {
                // A null id with a Widget arg opens the whole deadline list with the widget's
                // data; a null id with any other arg does nothing.
                if (id == null) {
                    if (arg is Widget) {
                        router.startDeadlineContentScreen(
                            pageName = arg.name,
                            content = arg.data as List<ComponentData>
                        )
                    }
                } else {
                    val actualData = arg as? ComponentData ?: return
                    val innerType = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent
                        ?: return).type ?: return

                    // This shadows the id parameter: the item's own IdComponent id is what gets
                    // opened.
                    val id = (actualData.data[IdComponent::class.java] as? IdComponent
                        ?: return).id

                    val moduleId =
                        (actualData.data[ModuleComponent::class.java] as? ModuleComponent ?: return).moduleId
                    analyticTracker.sendDeadlineOpenEvent()
                    when (innerType) {
                        "learning_program" -> router.navigate(
                            ProfileAndroidRouter.toLearningItem(
                                moduleId,
                                null,
                                id
                            )
                        )

                        "learning_track" -> router.navigate(
                            ProfileAndroidRouter.toLearningItem(
                                moduleId,
                                id,
                                null
                            )
                        )
                    }

                }
            }

            "month_focus" -> {
                // A null arg is a header click; otherwise arg must be a PairData whose monthFocus
                // string picks the entity kind.
                if (arg == null) {
                    router.startMonthFocusDetailsScreen()
                } else {
                    analyticTracker.sendMonthFocusOpenEvent()
                    val monthFocus = (arg as PairData).monthFocus
                    when (monthFocus) {
                        "learning_program" -> {
                            if (id != null) {
                                val module =
                                    ((arg as MonthFocusItemHolder.InfoPair).actualData.data[ModuleComponent::class.java] as? ModuleComponent)
                                        ?: return

                                router.navigate(
                                    ProfileAndroidRouter.toLearningItem(
                                        module.moduleId,
                                        null,
                                        id
                                    )
                                )

                            }
                        }

                        "learning_track" -> {
                            if (id != null) {
                                val module =
                                    ((arg as MonthFocusItemHolder.InfoPair).actualData.data[ModuleComponent::class.java] as? ModuleComponent)
                                        ?: return

                                router.navigate(
                                    ProfileAndroidRouter.toLearningItem(
                                        module.moduleId,
                                        id,
                                        null
                                    )
                                )
                            }
                        }
                        "test" -> {
                            if (id != null)
                                router.startTestScreen(
                                    configurationManager.getSupportModuleConfiguration("evaluations")?.id
                                        ?: return, id
                                )
                        }
                        "info" -> {
                            val pair = arg as? MonthFocusItemHolder.InfoPair ?: return
                            val actualData = pair.actualData
                            val entityId = (actualData.data[IdComponent::class.java] as? IdComponent
                                ?: return).id
                            val module =
                                (actualData.data[ModuleComponent::class.java] as? ModuleComponent)
                                    ?: return

                            // Info items with a link token are opened as an external link fetched
                            // through the interactor; the others open their parent info page,
                            // scrolled to this entity.
                            if (actualData.data[LinkUseTokenComponent::class.java] is LinkUseTokenComponent) {
                                (actualData.data[LinkUseTokenComponent::class.java] as? LinkUseTokenComponent)
                                    ?.also {
                                        runCoroutine {
                                            execute {
                                                interactor.fetchLinkedEntity(entityId, it)

                                            }
                                            onSuccess { link ->
                                                router.openLink(link)
                                            }
                                        }

                                    }
                            } else {
                                val parentId =
                                    (actualData.data[ParentIdComponent::class.java] as? ParentIdComponent)
                                        ?.id
                                        ?: return
                                // The page id comes from the item's own module configuration, not
                                // from the "infos" support module used elsewhere.
                                val modulePageId =
                                    configurationManager.getModuleConfiguration(module.moduleId)?.id
                                        ?: return

                                router.startInfoMaterialScreen(
                                    pageId = modulePageId,
                                    id = parentId,
                                    scroll = entityId
                                )
                            }
                        }
                        "discover" -> {
                            val pair = arg as MonthFocusItemHolder.InfoPair

                            val actualData = pair.actualData
                            val entityId = (actualData.data[IdComponent::class.java] as? IdComponent
                                ?: return).id
                            val module: ModuleComponent =
                                actualData.data[ModuleComponent::class.java] as? ModuleComponent
                                        ?: return
                            // A null id means the like control was tapped: the flag and count are
                            // inverted at once. Example: liked 1 with 3 likes sends 0 and stores
                            // liked 0 with 2 likes. The holder is refreshed before the request
                            // finishes, and monthFocusLikeChanged runs only on success.
                            if (id == null) {
                                val liked =
                                    actualData.data[LikeComponent::class.java] as? LikeComponent
                                if (liked != null) {
                                    val isLike = !liked.liked.toBoolean()
                                    var likeCount = liked.likes
                                    likeCount += if (isLike) 1 else -1
                                    sendLike(entityId, isLike.toInt()) {
                                        monthFocusLikeChanged(pair, actualData)
                                    }
                                    actualData += LikeComponent(isLike.toInt(), likeCount)
                                    pair.refresh(actualData)
                                    return
                                }
                            } else {
                                // An id means the item was opened: the viewed flag is toggled and
                                // the count adjusted by one as for likes. The holder is refreshed,
                                // then the discover screen for the item's module opens. An item
                                // missing the like or views component falls through and nothing
                                // happens.
                                val views =
                                    actualData.data[ViewsComponent::class.java] as? ViewsComponent
                                if (views != null) {
                                    val isView = !views.viewed.toBoolean()
                                    var viewsCount = views.views
                                    viewsCount += if (isView) 1 else -1
                                    actualData += ViewsComponent(isView.toInt(), viewsCount)

                                    pair.refresh(actualData)

                                    configurationManager.getModuleConfiguration(module.moduleId)
                                        ?.also { configuration ->
                                            router.startDiscoverScreen(
                                                pageId = configuration.id,
                                                discoverId = entityId
                                            )
                                        }
                                    return
                                }
                            }
                        }

                        "interview" -> {
                            if (id != null)
                                router.startSurveyScreen(
                                    configurationManager.getSupportModuleConfiguration("evaluations")?.id
                                        ?: return, id
                                )
                        }
                    }
                }
            }

            "results" -> {
                // Result clicks are ignored entirely while the results module is unavailable; an
                // unknown data type opens the results screen with ResultType.None.
                if (moduleAvailabilityProvider.isModuleAvailable("results")) {
                    if (arg == null) {
                        tracker.sendAction("dashboard_results_name_btn")
                        router.startResultsScreen(
                            configurationManager.getSupportModuleConfiguration("results")?.id
                                ?: return, ResultType.None
                        )
                    } else {
                        val data = arg as ResultData
                        tracker.sendAction("dashboard_results_widget_btn")
                        router.startResultsScreen(
                            configurationManager.getSupportModuleConfiguration("results")?.id
                                ?: return,
                            when (data.type) {
                                "interviews" -> ResultType.Survey
                                "events" -> ResultType.Events
                                "learning_items" -> ResultType.LearningItems
                                "tests" -> ResultType.Test
                                else -> ResultType.None
                            }, data.moduleId
                        )
                    }
                }
            }
        }
    }


    /**
     * Only the "favorites" click kind is handled; an item without a type string is dropped. The
     * work is handed to the suspend function of the same name that takes the presenter as its
     * first argument, which is a different overload, not recursion.
     */
    private fun clickOnFavorite(arg: FavoriteClickArguments, callback: ((Any?) -> Unit)?) {
        when (arg.clickOn) {
            "favorites" -> {
                val actualData = arg.actualData
                val name = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent
                    ?: return)
                    .type ?: return

                launch(coroutineContext) {
                    clickOnFavorite(this@ProfileMainPresenter, callback, arg, name)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Always true: this presenter only ever shows the signed-in user's own profile.
     */
    override val isCurrentUser: Boolean
        get() = true

    /**
     * Sends the like on the IO scheduler and handles the result on mainThread; an error shows a
     * message and skips the callback, so the caller's follow-up only runs after success. The
     * subscription is passed to addDisposable.
     */
    private fun sendLike(id: Int, liked: Int, callback: () -> Unit) =
        addDisposable(
            interactor
                .sendLike(
                    LikeDto(
                        id = id,
                        like = liked
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe { _, e ->
                    if (e != null) {
                        showMessage(view, CommonMessage.error(e))
                    } else {
                        callback.invoke()
                    }
                }
        )


    /**
     * Unlike refresh, this starts the sync without passing this presenter, so it depends on the
     * registration made in showed to receive the sync callbacks.
     */
    fun onSyncClick() {
        fullSyncService.sync()
    }

    /**
     * The placeholder is shown first, and getWidgets hides it once loading ends on either the
     * success or the fallback path.
     */
    fun onRefreshClick() {
        view.showPlaceholder()
        refresh()
    }

    /**
     * Looks up the employee with this id among those listed for the current user. If none matches,
     * the argument is null but the screen still opens when the team module is configured; any
     * thrown error is shown as a message.
     */
    private fun startEmployeeScreen(id: Int) {
        launch(coroutineContext) {
            try {
                val argument = withContext(Dispatchers.IO) { interactor.getEmployeeDetailArgs(userStorage.user.id) }
                    .find { it.id == id }
                    ?.let { EmployeeDetailsArgument(it, HeaderData(it.name, it.lastActiveDate), userStorage.user.id, true) }
                configurationManager.getSupportModuleConfiguration("team")
                    ?.let { router.startEmployeeScreen(it.id, argument) }
            } catch (e: Throwable) {
                showMessage(view, CommonMessage.error(e))
            }
        }
    }
}
