/*
 * Builds the profile screen's widgets in two ways. Online, getWidgets makes one profile request,
 * stores the user from it, turns each server widget's raw payload into UI component data, and
 * drops some widgets before returning. Offline, getLocalWidgets builds widgets from local
 * providers (favorites, test and interview statistics, learning items) behind an OfflineWidget.
 * Both paths return a TabsWidgets holding the widget list, a favorites-count data widget from
 * getDataWidgets and a ProfileWidgetData header. getStatistics and createProfileResultItem are
 * shared by both paths. The remaining public methods pass likes, message counts, reward is-new
 * marks, external links and favorite removal on to their services.
 */
package com.elberex.profile.screens.profile

import android.graphics.drawable.GradientDrawable

import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestLevel
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorDescComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.Reward
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.common.KpiSettings
import com.elberex.core.data.db.ProfileDataProvider
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.providers.AdaptationLinkProvider
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.providers.RewardsIsNewProvider
import com.elberex.core.screens.kpi.dto.KpiInformation
import com.elberex.core.screens.profile.BaseProfileMainInteractor
import com.elberex.core.screens.profile.DeadlineWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.FavoriteBeanToWidgetDtoMapper
import com.elberex.core.screens.profile.FavoriteWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.MonthFocusWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.ProfileStringsProvider
import com.elberex.core.screens.profile.ProgramWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.TabsWidgets
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.dto.RewardDto
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.isnew.IsNewCountInteractor
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.core.services.synchronization.RewardsSyncService
import com.elberex.core.toInt
import com.elberex.core.view.results_widget.Amount
import com.elberex.core.view.results_widget.BannersData
import com.elberex.core.view.results_widget.DeadlineContentData
import com.elberex.core.view.results_widget.FavoritesData
import com.elberex.core.view.results_widget.LearningProgramData
import com.elberex.core.view.results_widget.LearningProgramItem
import com.elberex.core.view.results_widget.LikeDto
import com.elberex.core.view.results_widget.MonthFocusData
import com.elberex.core.view.results_widget.OfflineWidget
import com.elberex.core.view.results_widget.ProfileRatingWidgetDataItem
import com.elberex.core.view.results_widget.ProfileResultsWidgetDataItem
import com.elberex.core.view.results_widget.ProfileWidgetData
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.RewardData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.TestData
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialStatistic
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.services.repo.LearningProgramMapper
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.profile.models.BannersUiModel
import com.elberex.profile.models.SlideUiModel
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IProfileInteractorContextService

import io.reactivex.Single

import javax.inject.Inject

/**
 * Most collaborators arrive through the constructor; the rest are taken from the application
 * assembly in the fields below. ConfigurationManager is received twice: manager goes only to
 * BaseProfileMainInteractor, while configurationManager is the instance this class reads.
 */
class ProfileMainInteractor @Inject constructor(
    private val profileApi: ProfileApiService,
    private val userStorage: UserStorage,
    private val myTeamApiService: MyTeamApiService,
    private val isNewProvider: RewardsIsNewProvider,
    private val rewardsSyncService: RewardsSyncService,
    private val colorProvider: ColorProvider,
    private val contextInteractor: IProfileInteractorContextService,
    manager: ConfigurationManager,
    private val attestationSynchronizationService: AttestationSynchronizationService,
    private val errorDescProvider: ErrorDescProvider,
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider,
    private val testLevelProvider: TestLevelProvider,
    private val learningProgramsCompoundProvider: LearningProgramsCompoundProvider,
    private val stringProvider: ProfileStringsProvider,
    private val testProvider: TestProvider,
    private val interviewProvider: InterviewProvider,
    private val testStatisticProvider: TestStatisticProvider,
    private val interviewStatisticProvider: InterviewStatisticProvider,
    val configurationManager: ConfigurationManager,
    private val profileDataProvider: ProfileDataProvider,
    private val linkProvider: AdaptationLinkProvider,
    private val infoCompoundProvider: InfoCompoundProvider,
    private val testSettingsProvider: TestSettingsProvider,
    private val appEventBus: AppEventBus,
    private val isNewCountInteractor: IsNewCountInteractor,
    @IsTablet private val isTablet: Boolean
) : BaseProfileMainInteractor(manager) {

    // Lazy, so the assembly is asked for it on first use rather than at construction; only
    // getStatistics reads it, and only after at least one result entry exists.
    private val moduleDescriptionFactory: ModuleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }
    private val learningItemsRepository: LearningItemsRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java)
    }
    // Reads the default settings of the supporting "kpi" module and round-trips them through the
    // parser's Gson (serialize, then deserialize) to get a typed KpiSettings. It is null when that
    // module has no configuration or no default settings. The lazy delegate computes this once, on
    // the first read in getWidgets.
    private val kpiSettings: KpiSettings? by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
            .getSupportModuleConfiguration("kpi")
            ?.defaultSettings
            ?.let {
                val parser = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
                parser.gson.fromJson(
                    parser.gson.toJson(it),
                    KpiSettings::class.java
                )
            }
    }
    // Unlike its lazy neighbours, this is resolved eagerly while the interactor is constructed, so
    // the assembly must already provide FavoritesService at that point.
    private val favoritesService: FavoritesService =
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
    // Turns favorite beans into widget DTOs; getFavorites chains it with favoriteWidgetMapper to
    // get component data.
    private val favoriteMapper = FavoriteBeanToWidgetDtoMapper()
    private val favoriteWidgetMapper: FavoriteWidgetDtoToComponentDataMapper by lazy {
        BaseApp.getApplication().assembly.getInstance(FavoriteWidgetDtoToComponentDataMapper::class.java)
    }
    private val learningProgramMapper: LearningProgramMapper by lazy {
        BaseApp.getApplication().assembly.getInstance(LearningProgramMapper::class.java)
    }
    private val monthFocusWidgetMapper: MonthFocusWidgetDtoToComponentDataMapper by lazy {
        BaseApp.getApplication().assembly.getInstance(MonthFocusWidgetDtoToComponentDataMapper::class.java)
    }
    private val programWidgetMapper: ProgramWidgetDtoToComponentDataMapper by lazy {
        BaseApp.getApplication().assembly.getInstance(ProgramWidgetDtoToComponentDataMapper::class.java)
    }
    private val deadlineWidgetMapper: DeadlineWidgetDtoToComponentDataMapper by lazy {
        BaseApp.getApplication().assembly.getInstance(DeadlineWidgetDtoToComponentDataMapper::class.java)
    }

    // Online state comes entirely from the context service; this class keeps no connectivity state
    // of its own.
    override fun isOnline() = contextInteractor.isOnline()

    suspend fun getEmployeeDetailArgs(managerId: Int): List<EmployeeListBean> =
        myTeamApiService.getEmployees(managerId)

    // Reactive overload returning an Rx Single; the suspend overload below takes the id and like
    // value directly and returns the response itself.
    fun sendLike(likeDTO: LikeDto): Single<BaseElberexBean<Int, Any>> = profileApi.sendLike(likeDTO)

    suspend fun sendLike(id: Int, like: Int): BaseElberexBean<Int, Any> =
        profileApi.sendLike(id, like)

    // Online path. A single getProfile call supplies both the profile header and the server widget
    // list. The user is saved and ProfileChanged is fired before any widget is mapped, so
    // listeners see the new profile even if later mapping throws. Widgets to hide are not removed
    // on the spot. Their ids are collected in toRemove and removed in one pass near the end, so
    // the list is never changed while it is being iterated.
    override suspend fun getWidgets(id: Int, managerId: Int): TabsWidgets {
        val widgets = profileApi.getProfile().success
        // Holds widget ids, not indices, so the final removal is not affected by data replacement
        // or sorting in between.
        val toRemove = mutableListOf<Int>()

        // The rating payload is read before any mapping so its place and points can go into the
        // stored user. A missing rating widget, or data that is not RatingData, gives 0 for both.
        val ratingWidgetFromProfile = widgets.widgets.find { it.type == "rating" }
        val ratingBean = ratingWidgetFromProfile?.data as? RatingData
        val profileBean = widgets.profile

        // Groups are copied from the user already in storage instead of coming from the profile.
        // userType 1 maps to BOSS and any other value to USER; verified is true only when it
        // equals 1.
        userStorage.saveUser(
            User(
                id = profileBean.id,
                login = profileBean.login,
                firstName = profileBean.firstname,
                lastName = profileBean.lastname,
                email = profileBean.email,
                phone = profileBean.phone,
                avatar = profileBean.avatar,
                groups = userStorage.user.groups,
                role = if (profileBean.userType == 1) User.Role.BOSS else User.Role.USER,
                isEmailVerified = profileBean.verified == 1,
                allowSkipMaterials = profileBean.allowSkipMaterial,
                chief = profileBean.chief,
                rating = ratingBean?.place ?: 0,
                points = ratingBean?.points ?: 0
            )
        )

        // Posted on the UI thread because this method is a suspend function and may run elsewhere.
        appEventBus.fireEventOnUiThread(CoreEvents.ProfileChanged())

        // Mutable copy so the final removeAll can act on it. The Widget objects are shared with
        // the response, so the data assignments below change them in place.
        val widgetList = widgets.widgets.toMutableList()
        // Replaces each widget's raw data with a UI model, chosen by the runtime class of data.
        // Data of other classes, such as rating, results, kpi and badge, is left for the steps
        // below. For example, BannersData with speed 5 and three slides becomes a BannersUiModel
        // whose slides all have hasAnimation true. With speed null or 0, or with a single slide,
        // hasAnimation is false.
        widgetList.forEach { widget ->
            val data = widget.data
            if (data is BannersData) {
                // A banner with no slides is hidden rather than shown empty.
                if (data.slides.isEmpty()) {
                    toRemove.add(widget.id)
                } else {
                    // The isTablet flag chooses both the image variant (desktop or mobile) and the
                    // gradient direction of every slide. A missing image gives an empty url and
                    // size 0.
                    val slides = data.slides
                    widget.data = BannersUiModel(
                        speed = data.speed ?: 0,
                        slides = slides.map {
                            SlideUiModel(
                                id = it.entityId,
                                title = it.title,
                                description = it.subtitle,
                                imageModel = if (isTablet) {
                                    ImageModel(
                                        file = FileModel(
                                            url = it.image?.desktop?.url.orEmpty(),
                                            size = it.image?.desktop?.size ?: 0L
                                        )
                                    )
                                } else {
                                    ImageModel(
                                        file = FileModel(
                                            url = it.image?.mobile?.url.orEmpty(),
                                            size = it.image?.mobile?.size ?: 0L
                                        )
                                    )
                                },
                                buttonUrl = it.deeplink,
                                hasButton = it.hasButton,
                                titleColor = it.titleColor,
                                descriptionColor = it.subtitleColor,
                                buttonBackgroundColor = it.buttonBackgroundColor,
                                buttonTextColor = it.buttonTextColor,
                                backgroundDimmingColor = it.backgroundDimmingColor,
                                backgroundDimmingOpacity = it.backgroundDimmingOpacity,
                                hasAnimation = (data.speed ?: 0) > 0 && data.slides.size > 1,
                                backgroundGradientOrientation = if (isTablet) {
                                    GradientDrawable.Orientation.RIGHT_LEFT
                                } else {
                                    GradientDrawable.Orientation.TOP_BOTTOM
                                }
                            )
                        }
                    )
                }
            } else if (data is MonthFocusData) {
                // Month focus, favorites, learning program and deadline payloads all end up as
                // WidgetListComponentData. That is the type the favorites emptiness check below
                // casts to.
                widget.data = WidgetListComponentData(data.map(monthFocusWidgetMapper::map))
            } else if (data is FavoritesData) {
                val favorites = data.favorites
                widget.data = WidgetListComponentData(favorites.map(favoriteWidgetMapper::map))
            } else if (data is LearningProgramData) {
                // Sorts by endTime ascending, and by deadlineTime when the endTimes are equal; a
                // null item or field counts as 0. For example, items with endTime 100/deadline 50
                // and endTime 100/deadline 20 sort as the 20 one first. An item with a null
                // endTime comes before one with endTime 100.
                val learningItems = data.learningItems.sortedWith(
                    Comparator { o1, o2 ->
                        if (o1?.endTime == o2?.endTime) {
                            (o1?.deadlineTime ?: 0).compareTo(o2?.deadlineTime ?: 0)
                        } else {
                            (o1?.endTime ?: 0).compareTo(o2?.endTime ?: 0)
                        }
                    }
                )
                widget.data = WidgetListComponentData(learningItems.map(programWidgetMapper::map))
            } else if (data is DeadlineContentData) {
                // When deadlineContent is null the widget keeps its original DeadlineContentData.
                val deadlineContent = data.deadlineContent
                deadlineContent?.let {
                    widget.data = WidgetListComponentData(it.map(deadlineWidgetMapper::map))
                }
            }
        }
        // Depends on the loop above having replaced FavoritesData with WidgetListComponentData. A
        // favorites widget whose list is empty is marked for removal.
        widgetList.find { it.type == "favorites" }?.let {
            if ((it.data as WidgetListComponentData).isEmpty()) {
                toRemove += it.id
            }
        }
        // Attaches the lazily parsed KPI settings to the widget's KpiInformation in place. A null
        // kpiSettings is passed through as null.
        widgetList.find { it.type == "kpi" }?.let {
            val information = (it.data as KpiInformation?)
            information?.setKpiSettings(kpiSettings)
        }
        var findRatingWidget =
            widgetList.find { it.type == "rating" }

        // The results widget is used twice: it is filtered and sorted for display here, and later
        // it is the fallback source for the header's result figure.
        val resultsWidget = widgetList.find { it.type == "results" }
        resultsWidget?.let {
            val results = it.data as? WidgetList<ResultData>
            results?.apply {
                // Keeps an entry only if the availability provider reports its type available
                // under "evaluations" or under "learning_items". Every entry that remains gets
                // showTotalCount set.
                this.removeAll {
                    !moduleAvailabilityProvider.getModuleAvailableByTypeId(
                        it.type,
                        "evaluations"
                    ) && !moduleAvailabilityProvider.getModuleAvailableByTypeId(
                        it.type,
                        "learning_items"
                    )
                }
                forEach { resultData ->
                    resultData.showTotalCount = true
                }
            }

            // Puts "tests" first, then "interviews", and everything else after.
            // MutableList.sortWith is stable, so the others keep their server order. For example,
            // [learning_items, interviews, tests] becomes [tests, interviews, learning_items].
            if ((results?.size ?: 0) > 1) {
                results?.sortWith(Comparator { first, second ->
                    when {
                        first.type == second.type -> 0
                        first.type == "tests" -> -1
                        second.type == "tests" -> 1
                        first.type == "interviews" -> -1
                        second.type == "interviews" -> 1
                        else -> 0
                    }
                })
            }
        }

        // Each badge widget's RewardData becomes a RewardDataComponent holding category rows and
        // badge rows. A widget without badges is marked for removal. The cast expects every widget
        // of type "badge" to carry RewardData.
        widgetList.filter { it.type == "badge" }.forEach { widget ->
            val categoryPoints = mutableMapOf<Int, Int>()
            val categoryNames = mutableMapOf<Int, String>()
            (widget.data as RewardData).let {
                // A category gets a row only if at least one badge belongs to it. Its name, with a
                // null name stored as an empty string, is kept in categoryNames for the badge
                // rows.
                val availableCategoryIds = it.badges.map { it.categoryId }
                val componentsList = mutableListOf<ComponentData>()
                it.categories?.forEach {
                    if (it.id in availableCategoryIds) {
                        categoryNames[it.id] = it.name ?: ""
                        componentsList.add(ComponentData().apply {
                            this += IdComponent(it.id)
                            this += CategoryComponent(it.name ?: "")
                            this += ItemComponent(it)
                        })
                    }
                }

                // Awarded badges come first. The sort is stable, so within the awarded and
                // non-awarded groups the server order is kept.
                val sortComparator = Comparator<RewardDto> { first, second ->
                    (when {
                        first.isAwarded == second.isAwarded -> 0
                        first.isAwarded -> -1
                        second.isAwarded -> 1
                        else -> 0
                    })
                }

                // A single category row means there is nothing to distinguish, so each Reward
                // hides its category in that case.
                val availableBadges = it.badges
                    .sortedWith(sortComparator).map { dto ->
                        val name = categoryNames[dto.categoryId] ?: ""
                        Reward(dto, name).apply {
                            this.hideCategory = componentsList.size <= 1
                        }
                    }

                // Builds the component set for one badge row: the assignment id (0 when null),
                // then flags for new, having a comment, and locked (not awarded), then image,
                // error stub, title and the Reward itself.
                val findBadges = availableBadges.map {
                    val badgeComponents = ComponentData()
                    badgeComponents += IdComponent(it.assignmentId ?: 0)
                    if (it.isNew) {
                        badgeComponents += IsNewComponent
                    }
                    if (!it.comment.isNullOrEmpty()) {
                        badgeComponents += HasCommentComponent
                    }
                    if (!it.isAwarded) {
                        badgeComponents += IsLockComponent
                    }
                    // The icon url fills both the default and the medium size of the image.
                    badgeComponents += ImageComponent(Image(it.icon).apply {
                        this.medium = it.icon
                    })

                    badgeComponents += ImageErrorDescComponent(errorDescProvider.getMaterialStub())

                    val points = it.scores
                    // A positive score gets a leading plus sign: 5 becomes "+5", while 0 stays "0"
                    // and -3 stays "-3".
                    val pointsFormatted = if (points > 0) "+$points" else points.toString()

                    // Awarded badges use the headline text color and locked badges use the
                    // description color.
                    val tdComponent = TitleDescriptionComponent(
                        titleText = pointsFormatted,
                        descriptionText = it.name,
                        textColor = if (it.isAwarded) colorProvider.getHeadlineTextColor() else
                            colorProvider.getDescriptionTextColor()
                    )
                    badgeComponents += tdComponent
                    badgeComponents += ItemComponent(it)

                    // The category label goes on the badge only when there is more than one
                    // category row, which matches the hideCategory rule above.
                    if (!componentsList.isNullOrEmpty() && componentsList.size > 1) {
                        badgeComponents += CategoryComponent(
                            categoryNames[it.categoryId] ?: ""
                        )
                    }
                    // Only awarded badges add to their category's total. For example, awarded
                    // badges worth 10 and 5 plus a locked one worth 20 in the same category give
                    // 15.
                    if (it.isAwarded)
                        categoryPoints[it.categoryId] = (categoryPoints[it.categoryId] ?: 0).plus(
                            it.scores
                        )
                    badgeComponents
                }

                // Every category row gets a PointsComponent after all badges are counted; a
                // category with no awarded badge shows 0.
                componentsList.forEach {
                    val categoryId = (it.data[IdComponent::class.java] as? IdComponent)?.id
                    categoryId?.let { categoryKey ->
                        it += PointsComponent(categoryPoints[categoryKey] ?: 0)
                    }
                }
                if (findBadges.isNotEmpty()) {
                    widget.data = RewardDataComponent(componentsList, findBadges)
                } else {
                    toRemove.add(widget.id)
                }
            }
        }
        // The rating widget is taken out of the list whenever it is present. Its data still feeds
        // the profile header below.
        findRatingWidget?.let {
            toRemove += it.id
        }
        // Checked after the filtering above, so a results widget whose entries were all
        // unavailable is hidden.
        if (resultsWidget != null) {
            (resultsWidget.data as? WidgetList<*>)?.apply {
                if (this.size == 0) {
                    toRemove += resultsWidget.id
                }
            }
        }
        // Non-null only when a rating widget exists and its data is RatingData.
        val rateWidgetDataItem = findRatingWidget?.data?.let {
            (it as? RatingData)?.let { data ->
                ProfileRatingWidgetDataItem(data.place, data.points)
            }
        }

        // The header result prefers rating data. Without it, the results widget is used, and only
        // when the server sent no results widget is getStatistics run on local data.
        val resultData = if (rateWidgetDataItem != null) {
            rateWidgetDataItem
        } else {
            val statisticWidget = resultsWidget ?: getStatistics()
            statisticWidget?.data?.let {
                val result = createProfileResultItem(it)
                result
            }
        }

        val lastActiveTime = profileBean.lastActive

        val profileWidgetData =
            ProfileWidgetData(
                profileBean.id,
                profileBean.firstname,
                profileBean.lastname,
                profileBean.avatar,
                lastActiveTime,
                resultData,
                null
            )
        // All removals happen here, after every step that needed the widgets to still be in the
        // list.
        widgetList.removeAll { it.id in toRemove }

        return TabsWidgets(
            widgetList,
            getDataWidgets(),
            profileWidgetData
        )
    }

    // Gives the success percentage over all ResultData entries except the "events" and "all"
    // types. Only entries whose moduleId belongs to a currently available module are counted. For
    // example, available entries with (total 10, success 7) and (total 5, success 2) give total 15
    // and success 9, so (9 / 15) * 100 = 60. It returns null for data that is not a list, and when
    // the total is 0, which also avoids dividing by zero.
    private fun createProfileResultItem(it: WidgetData?): ProfileResultsWidgetDataItem? {
        val availableIds = configurationManager.availableModules.filter { it.isAvailable }.map {
            it.id
        }

        return if (it is WidgetList<*>) {
            val totalList = it.filterIsInstance<ResultData>()
                .filter { it.type != "events" && it.type != "all" }
            val total = totalList.fold(0) { total, next ->
                total + if (availableIds.contains(next.moduleId)) next.amount.total else 0
            }
            val success = totalList.fold(0) { total, next ->
                total + if (availableIds.contains(next.moduleId)) next.amount.success else 0
            }
            if (total > 0) {
                ProfileResultsWidgetDataItem(
                    ((success.toFloat() / total) * 100f).toInt(),
                    total
                )
            } else {
                null
            }
        } else {
            null
        }
    }

    // The data tab holds one widget carrying the current number of favorites.
    private suspend fun getDataWidgets(): MutableList<Widget> {
        return mutableListOf<Widget>().apply {
            add(Widget(totalCount = getFavoriteSize()))
        }
    }

    // Calls getFavorites without the count of 20 that getFavorites below passes.
    private suspend fun getFavoriteSize(): Int {
        return favoritesService.getFavorites().size
    }


    // Builds one widget per available learning_items module that has items, sorted by module
    // title. Their orders are numbered upward from startOrder. It returns null both when no such
    // module is available and when no module yields an item, so callers get either a non-empty
    // list or null.
    private suspend fun getLearningProgramsWidgets(startOrder: Int = 4): List<Widget>? {
        var currentOrder = startOrder
        val widgets = mutableListOf<Widget>()
        val availableModules =
            configurationManager.availableModules
                .filter { it.type == "learning_items" && it.isAvailable }
        if (availableModules.isEmpty()) {
            return null
        }
        val learningItems = mutableListOf<LearningItemModel>()
        // map is used only for its side effect here: the repository is called once per module, in
        // sequence, and all items are pooled before grouping.
        availableModules.map { module ->
            learningItems.addAll(
                learningItemsRepository.getItems(
                    module.id,
                )
            )
        }

        // Keys become (module id, module title) pairs
        learningItems.groupBy { it.moduleId }.mapKeys {
            // A module without configuration gets a null title. sortedBy puts null titles before
            // all others.
            val moduleConfiguration =
                configurationManager.getModuleConfiguration(it.key)
            it.key to moduleConfiguration?.title
        }.toList().sortedBy { it.first.second }
            .forEach { (moduleKey, moduleItems) ->
                val (moduleId, moduleTitle) = moduleKey
                // Each module shows at most its 10 items with the earliest endTime. Booleans are
                // converted with toInt. Both image sizes use the origin url, and the module title
                // is passed as baseUrl.
                val filterUserItems = moduleItems.sortedWith { o1, o2 ->
                    o1.progress.endTime.compareTo(o2.progress.endTime)
                }.take(10).map { learningItemModel ->
                    programWidgetMapper.map(
                        LearningProgramItem(
                            id = learningItemModel.id,
                            contentType = learningItemModel.contentType,
                            moduleId = learningItemModel.moduleId,
                            baseUrl = moduleTitle,
                            name = learningItemModel.name,
                            order = learningItemModel.order,
                            new = learningItemModel.status.isNew.toInt(),
                            imageOrigin = Image(learningItemModel.image?.origin?.url.orEmpty()),
                            imageMedium = Image(learningItemModel.image?.origin?.url.orEmpty()),
                            position = 0,
                            points = learningItemModel.points?.value ?: 0,
                            progress = learningItemModel.progress.progress.toInt(),
                            status = convertLearningItemsStatus(learningItemModel.status.status),
                            canSkip = learningItemModel.isRequired.toInt(),
                            canSkipByScore = learningItemModel.inRating.toInt(),
                            hasMaterialResult = learningItemModel.status.isChecked.toInt(),
                            maxPoints = learningItemModel.points?.max ?: 0,
                            deadlineDateLong = learningItemModel.deadline?.time,
                            deadlineNotificationDate = learningItemModel.deadline?.warning,
                            endDate = learningItemModel.progress.endTime,
                            hasDevices = learningItemModel.offline.isAvailable,
                        )
                    )
                }
                // A module whose items produce nothing adds no widget and uses up no order number.
                if (filterUserItems.isNotEmpty()) {
                    widgets.add(
                        Widget(
                            9900,
                            moduleTitle.orEmpty(),
                            currentOrder++,
                            "learning_items",
                            moduleId,
                            data = WidgetListComponentData(filterUserItems)
                        )
                    )
                }
            }
        return if (widgets.isNullOrEmpty()) null else widgets
    }

    // Statuses not listed here map to an empty string.
    private fun convertLearningItemsStatus(status: StatusMaterial): String {
        return when (status) {
            StatusMaterial.SUCCESS -> "completed"
            StatusMaterial.ASSIGNED -> "appointed"
            StatusMaterial.IN_PROGRESS -> "in_progress"
            StatusMaterial.FAILURE -> "fail"
            StatusMaterial.ON_CHECKING -> "checking"
            else -> ""
        }
    }

    // Rebuilds the results widget from local data. When the evaluations module is available, it
    // adds one "tests" entry and one "interviews" entry. It then adds one "learning_items" entry
    // per module with direct-available items. The counters pass, incorrect and notDone are shared
    // across these groups and reset between them. It returns null when no entry was added.
    private suspend fun getStatistics(order: Int = 1): Widget? {
        var pass = 0
        var incorrect = 0
        var notDone = 0
        val availableModules = configurationManager.availableModules
        val testResults = WidgetList<ResultData>()
        val evaluationsModule = availableModules.find { it.type == "evaluations" }
        if (evaluationsModule?.isAvailable == true) {
            val testStatistics = testStatisticProvider.getList()
            val tests = testProvider.getList()
            // Only tests that have a statistic are counted, and a statistic with currentTurn 0
            // counts as not done. Otherwise the score is a percentage of the maximum: with max 20
            // and user score 15, (100 / 20) * 15 = 75, which passes when the merged settings'
            // percentGood is 75 or less.
            tests.map {
                val findTest = findTest(it.id, testStatistics)
                if (findTest != null) {
                    if (findTest.currentTurn == 0) {
                        notDone++
                    } else {
                        val score = ((100f / it.getMaxScores()) * findTest.getUserScores()).toInt()
                        if (score >= testSettingsProvider.getSettings().merge(it.getTestSettings())
                                .percentGood
                        ) {
                            pass++
                        } else {
                            incorrect++
                        }
                    }
                }
            }
            // The counters must be cleared here, or the interview tally would include the test
            // numbers.
            val testResult = Amount(pass, incorrect, notDone)
            pass = 0
            incorrect = 0
            notDone = 0
            if (testResult.total > 0) {
                val supportModuleConfiguration =
                    configurationManager.getSupportModuleConfiguration(
                        "evaluations"
                    )
                testResults.add(
                    ResultData(
                        "tests",
                        supportModuleConfiguration?.id ?: -1,
                        supportModuleConfiguration?.title.orEmpty(),
                        testResult
                    )
                )
            }
            // Interviews have no failure state: a completed statistic counts as pass and any other
            // as not done, so incorrect stays 0 in this Amount.
            val interviews = interviewProvider.getList()
            val interviewStatistics = interviewStatisticProvider.getList()
            interviews.map {
                val findInterview = findInterview(it.id, interviewStatistics)
                if (findInterview != null) {
                    if (findInterview.getCompleted()) {
                        pass++
                    } else {
                        notDone++
                    }
                }
            }
            val interviewResult = Amount(pass, incorrect, notDone)
            if (interviewResult.total > 0) {
                val supportModuleConfiguration =
                    configurationManager.getSupportModuleConfiguration(
                        "evaluations"
                    )
                testResults.add(
                    ResultData(
                        "interviews",
                        supportModuleConfiguration?.id ?: -1,
                        supportModuleConfiguration?.title.orEmpty(),
                        interviewResult
                    )
                )
            }
        }

        val learningItems = mutableListOf<LearningItemModel>()
        val availableModuleItems =
            availableModules.filter { it.type == "learning_items" && it.isAvailable }
        // Only items matching the directAvailable filter count toward the learning results.
        if (availableModuleItems.isNotEmpty()) {
            val directAvailableQuery = LearningItemFilterQuery().apply {
                directAvailable = true
            }
            availableModuleItems.forEach { module ->
                learningItems.addAll(
                    learningItemsRepository.getItems(
                        module.id,
                        directAvailableQuery
                    )
                )
            }

            // The counters are reset for each module. SUCCESS counts as pass, FAILURE as incorrect
            // and every other status as not done. When a module has no title, the provider's
            // generic learning-results title is used.
            learningItems.groupBy { it.moduleId }.forEach { (moduleId, materials) ->
                pass = 0
                incorrect = 0
                notDone = 0
                materials.forEach { material ->
                    when (material.status.status) {
                        StatusMaterial.SUCCESS -> pass++
                        StatusMaterial.FAILURE -> incorrect++
                        else -> notDone++
                    }
                }
                val amount = Amount(pass, incorrect, notDone)
                if (amount.total > 0) {
                    val module = availableModuleItems.find { it.id == moduleId }
                    testResults.add(
                        ResultData(
                            "learning_items",
                            moduleId,
                            module?.title
                                ?: stringProvider.getLearningItemsResultsModuleTitle(),
                            amount
                        )
                    )
                }
            }
        }

        if (testResults.isEmpty()) {
            return null
        }

        val title =
            moduleDescriptionFactory.getModuleDescription("results")?.title.orEmpty()
        // The local order is tests, learning_items, interviews. This differs from the order
        // applied to the server results widget in getWidgets.
        if (testResults.size > 1) {
            testResults.sortWith(Comparator { first, second ->
                when {
                    first.type == second.type -> 0
                    first.type == "tests" -> -1
                    second.type == "tests" -> 1
                    first.type == "learning_items" -> -1
                    second.type == "learning_items" -> 1
                    first.type == "interviews" -> -1
                    second.type == "interviews" -> 1
                    else -> 0
                }
            })
        }

        // Built with the "results" type, so addWidget's "results" check and
        // createProfileResultItem both handle it like the server widget.
        return Widget(
            1488, title, order, "results", data = testResults
        )
    }

    // Returns the first statistic with a matching id, or null when the test has never produced
    // one.
    private fun findTest(id: Int, testStatistics: List<TestStatistic>): TestStatistic? {
        return testStatistics.find { it.id == id }
    }

    private fun findInterview(
        id: Int,
        interviewStatistics: List<InterviewStatistic>
    ): InterviewStatistic? {
        return interviewStatistics.find { it.id == id }
    }

    // Builds the attestation widget from the tests chosen by findLevelTests. A test counts as
    // passed from its own isChecked flag. Its result is 1 when the user's percentage reaches the
    // merged percentGood and 0 otherwise. A test without a statistic scores 0. For example, max 40
    // and user score 30 give 75.
    private fun getTests(order: Int = 3): Widget? {
        val testStatistics = testStatisticProvider.getList()

        val title = stringProvider.getAttestationWidgetTitle()
        val tests = findLevelTests(testStatistics).sortedWith { o1, o2 ->
            if (o1.order > 0) {
                -o1.order.compareTo(o2.order)
            } else {
                -o2.order.compareTo(o1.order)
            }
        }.map {
            val findTest = findTest(it.id, testStatistics)
            val checked = findTest?.isChecking == true
            val passed = it.isChecked
            val percents = findTest?.getUserScores() ?: 0
            val result = (100f / it.getMaxScores()) * percents

            com.elberex.core.view.results_widget.Test(
                id = it.id,
                name = it.name,
                order = it.order,
                checking = checked.toInt(),
                passed = passed.toInt(),
                isNew = it.isNew.toInt(),
                result = if (result < testSettingsProvider.getSettings().merge(it.getTestSettings())
                        .percentGood
                ) 0 else 1
            )
        }.toTypedArray()

        // The Widget is always built, but it is discarded for null when no test was selected.
        return Widget(
            0,
            title,
            order,
            "test",
            data = TestData(tests)
        ).let {
            if (tests.isEmpty()) {
                null
            } else {
                it
            }
        }
    }

    // Walks the levels in the provider's order. Within a level, tests without a statistic and
    // tests already attempted with a passing score are skipped. The first test that has a
    // statistic and is either unattempted (currentTurn 0) or below percentGood makes its whole
    // level the result. For example, if every test of level A has passed, level B is checked next.
    // If nothing qualifies, the result is empty.
    private fun findLevelTests(testStatistics: List<TestStatistic>): List<Test> {
        val testLevels: List<TestLevel> = testLevelProvider.getListOrdered()

        for (testLevel in testLevels) {
            val tests = testProvider.getListByLevelId(testLevel.id)
            for (test in tests) {
                val statistic = findTest(test.id, testStatistics) ?: continue
                val score = ((100f / test.getMaxScores()) * statistic.getUserScores()).toInt()
                if (statistic.getCurrentTurn() != 0 && score >= testSettingsProvider.getSettings()
                        .merge(
                            test.getTestSettings()
                        ).percentGood
                ) {
                    continue
                }
                return tests
            }
        }

        return emptyList()
    }

    // Shows up to 20 favorites, mapped bean to DTO to component data; with none it returns null,
    // so no widget is added.
    private suspend fun getFavorites(order: Int): Widget? {
        val results = favoritesService.getFavorites(20)
        if (results.isEmpty()) {
            return null
        }
        val favorites = results.map { favoriteWidgetMapper.map(favoriteMapper.map(it)) }

        return Widget(
            0,
            stringProvider.getFavoritesWidgetTitle(),
            order,
            "favorites",
            data = WidgetListComponentData(favorites)
        )
    }

    // Does nothing when no supporting "messages" module is configured.
    suspend fun updateMessageCount() {
        configurationManager.getSupportModuleConfiguration("messages")
            ?.let {
                isNewCountInteractor.updateIsNew(it.id)
            }
    }

    // Returns 0 when the "messages" module is not configured.
    suspend fun getMessagesCount(): Int {
        return configurationManager.getSupportModuleConfiguration("messages")
            ?.let {
                isNewCountInteractor.getIsNewByModuleId(it.id)
            } ?: 0
    }

    // Records the assignment id (0 when null) as seen, then starts a rewards sync whose result is
    // ignored through the empty listener.
    fun sendRewardIsNew(item: Reward) {
        with(item) {
            isNewProvider.addId(assignmentId ?: 0)
            rewardsSyncService.sync(EmptyUpdateListener())
        }
    }

    suspend fun getExternalLink(url: String, withToken: Boolean): String =
        linkProvider.get(url, withToken)

    /** The link of info material [id] that opens through [component] (with the user's token where it says so); the material is seen. */
    suspend fun fetchLinkedEntity(id: Int, component: LinkUseTokenComponent): String {
        // The material is marked seen before the link is fetched, so this happens even if fetching
        // the link fails.
        clearInfoIsNew(id)
        return getExternalLink(component.url, component.useTokenIntegration)
    }

    // When no statistic is stored, a default statistic for this id is used instead. The is-new
    // record (with category 0 when unknown) and the view date are written independently. The view
    // date is written only while the stored one is 0, in seconds of current time.
    suspend fun clearInfoIsNew(id: Int) {
        val statistic = infoCompoundProvider.getMaterialStatistic(id).firstOrNull()
            ?: InfoMaterialStatistic(id, 0, false, true)
        if (statistic.isNew()) {
            infoCompoundProvider.addMaterialStatisticIsNew(
                InfoMaterialIsNew(id),
                infoCompoundProvider.getCategoryIdByMaterialId(id) ?: 0
            )
        }
        if (statistic.getViewDate() == 0) {
            infoCompoundProvider.addMaterialStatisticView(
                InfoMaterialViewDate(id, SystemExt.currentTimeSeconds().toInt())
            )
        }
    }

    // Offline path. The OfflineWidget carries the reason, and favorites are given order 0.
    // getStatistics runs once, and its result is used both as the results widget and for the
    // header. The header's last-active time is 0. All widgets are sorted by order only at the end.
    suspend fun getLocalWidgets(reason: Int): TabsWidgets {
        val localWidgets = mutableListOf<Widget>()
        localWidgets.add(OfflineWidget(reason))

        getFavorites(order = 0)?.let {
            localWidgets.add(it)
        }
        val statistics = getStatistics()
        // Statistics are computed before the availability check, so the header gets a result even
        // when the results module is unavailable.
        addWidget("results", localWidgets) { statistics }
        // The lambda defers getTests, so tests are read only when the evaluations module is
        // available.
        addWidget("evaluations", localWidgets) { getTests() }

        // Each learning widget is checked against its own moduleId; a null list adds nothing.
        addWidgetsByModuleId(localWidgets, getLearningProgramsWidgets())

        val dataWidgets = getDataWidgets()

        val user = userStorage.user
        val profileWidgetData =
            ProfileWidgetData(
                user.id,
                user.firstName,
                user.lastName,
                user.avatar,
                0L,
                statistics?.let {
                    createProfileResultItem(it.data)
                },
                null
            )

        val learningProgramsItem =
            localWidgets.find { it.type == "learning_program" || it.type == "learning_track" }
        // Two stable sorts: the first orders by deadline date and the second by focused date, so
        // the focused-date order wins and ties keep their deadline order. When either side lacks a
        // date, the comparator returns 0 and leaves that pair as it is.
        val localLearningPrograms =
            learningProgramsItem?.data as? WidgetListComponentData
        localLearningPrograms?.let {
            if (it.size > 1) {
                it.sortWith { val1, val2 ->
                    val1.get<DeadlineDateComponent>()?.deadlineDate?.takeIf { !it.isNullOrEmpty() }
                        ?.let { firstDeadlineDateMillis ->
                            val2.get<DeadlineDateComponent>()?.deadlineDate?.takeIf { !it.isNullOrEmpty() }
                                ?.let { secondDeadlineDateMillis ->
                                    firstDeadlineDateMillis.toLong()
                                        .compareTo(secondDeadlineDateMillis.toLong())
                                } ?: 0
                        } ?: 0
                }
            }
            if (it.size > 1) {
                it.sortWith { val1, val2 ->
                    val1.get<IsFocusedDateComponent>()?.focusedDateMillis?.takeIf { !it.isNullOrEmpty() }
                        ?.let { firstFocusedDateMillis ->
                            val2.get<IsFocusedDateComponent>()?.focusedDateMillis?.takeIf { !it.isNullOrEmpty() }
                                ?.let { secondFocusedDateMillis ->
                                    firstFocusedDateMillis.toLong()
                                        .compareTo(secondFocusedDateMillis.toLong())
                                } ?: 0
                        } ?: 0
                }
            }
        }

        return TabsWidgets(
            localWidgets.sortedBy { it.order }.toMutableList(),
            dataWidgets,
            profileWidgetData
        )
    }

    // Builds the widget only when the module code is available; a null widget from the callback
    // adds nothing.
    private fun addWidget(
        code: String,
        localWidgets: MutableList<Widget>,
        callback: () -> Widget?
    ) {
        if (moduleAvailabilityProvider.isModuleAvailable(code)) {
            callback.invoke()?.let {
                localWidgets.add(it)
            }
        }
    }

    private fun addWidgetsByModuleId(
        localWidgets: MutableList<Widget>,
        widgets: List<Widget>?
    ) {
        widgets?.forEach {
            if (moduleAvailabilityProvider.isModuleAvailable(it.moduleId)) {
                localWidgets.add(it)
            }
        }
    }

    // Marks the entity, identified by type and id, as no longer a favorite by sending an offline
    // bean with favorite set to false.
    suspend fun updateFavorite(type: String, id: Int) {
        val offlineBean = FavoriteOfflineBean().apply {
            favorite = false
            this.id = EntityKey(type, id)
        }
        favoritesService.updateFavorite(offlineBean)
    }
}
