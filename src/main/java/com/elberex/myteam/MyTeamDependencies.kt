/*
 * Dependency container whose @Provides methods build this feature's use cases, repositories and
 * view models. Each method resolves its constructor arguments from the application assembly at
 * call time, so providers depend on one another only through the assembly. View models ask for use
 * cases, and use cases ask for repositories, the API service, storage or the time handler. Each
 * call constructs a new object; any reuse is up to the assembly. MyTeamApiService,
 * FilterRepository, UserRepository and the core services are built nowhere here and must already
 * be registered before these providers run.
 */
package com.elberex.myteam

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.feather.Provides
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.repository.CategoryFilterRepository
import com.elberex.myteam.data.repository.UserFilterRepository
import com.elberex.myteam.screens.employees_tab.check_required.CheckRequiredListViewModel
import com.elberex.myteam.screens.materials_tab.filter.FilterViewModel
import com.elberex.myteam.screens.materials_tab.filter.category.FilterSelectCategoryViewModel
import com.elberex.myteam.screens.materials_tab.filter.user.FilterSelectUserViewModel
import com.elberex.myteam.screens.materials_tab.material_attempts_list.MaterialAttemptsListViewModel
import com.elberex.myteam.screens.materials_tab.material_list.MaterialListViewModel
import com.elberex.myteam.screens.materials_tab.material_list.check_widget.CheckWidgetViewModel
import com.elberex.myteam.screens.materials_tab.material_status_list.MaterialStatusListViewModel
import com.elberex.myteam.screens.materials_tab.module_list.MaterialModuleListViewModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskDetailViewModel
import com.elberex.myteam.screens.materials_tab.track_details.TrackDetailsViewModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.usecase.ClearIsNewUseCase
import com.elberex.myteam.usecase.GetAssignedUsersUseCase
import com.elberex.myteam.usecase.GetCategoriesUseCase
import com.elberex.myteam.usecase.GetCheckCountUseCase
import com.elberex.myteam.usecase.GetCheckRequiredListUseCase
import com.elberex.myteam.usecase.GetFilterUseCase
import com.elberex.myteam.usecase.GetMaterialAttemptListUseCase
import com.elberex.myteam.usecase.GetMaterialListUseCase
import com.elberex.myteam.usecase.GetMaterialStatusListUseCase
import com.elberex.myteam.usecase.GetModuleListUseCase
import com.elberex.myteam.usecase.GetTaskDetailsUseCase
import com.elberex.myteam.usecase.RemoveCommentUseCase
import com.elberex.myteam.usecase.SetFilterUseCase
import com.elberex.myteam.usecase.SetTaskReviewUseCase
import com.elberex.myteam.usecase.UpdateNewCountUseCase
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.user_api.data.UserRepository

class MyTeamDependencies : DependencyContainer {


    /**
     * Writing side of the filter pair; it takes the FilterRepository that the assembly supplies.
     */
    @Provides
    fun setFilterUseCase() = SetFilterUseCase(
        BaseApp.getApplication().assembly.getInstance(
            FilterRepository::class.java
        )
    )

    /**
     * Reading counterpart of setFilterUseCase, resolved from the same FilterRepository type.
     */
    @Provides
    fun getFilterUseCase() = GetFilterUseCase(
        BaseApp.getApplication().assembly.getInstance(
            FilterRepository::class.java
        )
    )

    /**
     * Provides GetModuleListUseCase from the API service and the module description provider;
     * MaterialModuleListViewModel and CheckRequiredListViewModel both resolve it.
     */
    @Provides
    fun getMaterialTypeListUseCase() = GetModuleListUseCase(
        BaseApp.getApplication().assembly.getInstance(
            MyTeamApiService::class.java
        ),
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    )

    /**
     * Needs only the API service; materialListViewModel resolves it.
     */
    @Provides
    fun getMaterialListUseCase() = GetMaterialListUseCase(
        BaseApp.getApplication().assembly.getInstance(
            MyTeamApiService::class.java
        )
    )

    /**
     * Resolves GetModuleListUseCase, which getMaterialTypeListUseCase builds.
     */
    @Provides
    fun materialModuleListViewModel() = MaterialModuleListViewModel(
        BaseApp.getApplication().assembly.getInstance(
            GetModuleListUseCase::class.java
        )
    )

    /**
     * Backed by the API service alone; materialStatusListViewModel is its consumer.
     */
    @Provides
    fun getMaterialStatusListUseCase() = GetMaterialStatusListUseCase(
        BaseApp.getApplication().assembly.getInstance(
            MyTeamApiService::class.java
        )
    )

    @Provides
    fun materialStatusListViewModel() = MaterialStatusListViewModel(
        BaseApp.getApplication().assembly.getInstance(
            GetMaterialStatusListUseCase::class.java
        )
    )

    /**
     * Provides MaterialAttemptsListViewModel over the GetMaterialAttemptListUseCase from
     * getMaterialAttemptListUseCAse.
     */
    @Provides
    fun materialStatusUsersListViewModel() = MaterialAttemptsListViewModel(
        BaseApp.getApplication().assembly.getInstance(
            GetMaterialAttemptListUseCase::class.java
        )
    )

    /**
     * Wraps the GetMaterialListUseCase that getMaterialListUseCase builds.
     */
    @Provides
    fun materialListViewModel() = MaterialListViewModel(
        BaseApp.getApplication().assembly.getInstance(
            GetMaterialListUseCase::class.java
        )
    )

    /**
     * Adds ElberexTimeHandler next to the API service for the attempt list.
     */
    @Provides
    fun getMaterialAttemptListUseCAse() =
        GetMaterialAttemptListUseCase(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                ElberexTimeHandler::class.java
            )
        )

    /**
     * Resolves six arguments in constructor order. Task details, review, clear-new,
     * update-new-count and remove-comment use cases all come from providers in this container,
     * while NetworkStateProvider comes from the wider assembly.
     */
    @Provides
    fun taskDetailsViewModel() =
        TaskDetailViewModel(
            BaseApp.getApplication().assembly.getInstance(
                GetTaskDetailsUseCase::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                SetTaskReviewUseCase::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                ClearIsNewUseCase::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                NetworkStateProvider::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                UpdateNewCountUseCase::class.java
            ), BaseApp.getApplication().assembly.getInstance(RemoveCommentUseCase::class.java)
        )

    /**
     * Combines UserRepository, which comes from outside this container, with the API service.
     */
    @Provides
    fun getTaskDetailsUseCase() =
        GetTaskDetailsUseCase(
            BaseApp.getApplication().assembly.getInstance(
                UserRepository::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            )
        )

    /**
     * Built on CategoryFilterRepository, which categoryFilterRepository provides, and consumed by
     * filterSelectCategoryViewModel.
     */
    @Provides
    fun getCategoriesUseCase() =
        GetCategoriesUseCase(
            BaseApp.getApplication().assembly.getInstance(
                CategoryFilterRepository::class.java
            )
        )

    /**
     * Built on UserFilterRepository, which userFilterRepository provides, and consumed by
     * filterSelectUserViewModel.
     */
    @Provides
    fun getAssignedUsersUseCase() =
        GetAssignedUsersUseCase(
            BaseApp.getApplication().assembly.getInstance(
                UserFilterRepository::class.java
            )
        )

    /**
     * The category picker view model depends only on GetCategoriesUseCase.
     */
    @Provides
    fun filterSelectCategoryViewModel() =
        FilterSelectCategoryViewModel(
            BaseApp.getApplication().assembly.getInstance(
                GetCategoriesUseCase::class.java
            )
        )

    /**
     * The user picker view model depends only on GetAssignedUsersUseCase.
     */
    @Provides
    fun filterSelectUserViewModel() =
        FilterSelectUserViewModel(
            BaseApp.getApplication().assembly.getInstance(
                GetAssignedUsersUseCase::class.java
            )
        )

    /**
     * The repository is constructed here directly on the API service, which closes the chain from
     * the category view model down to the network.
     */
    @Provides
    fun categoryFilterRepository() =
        CategoryFilterRepository(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            )
        )

    /**
     * Same shape as categoryFilterRepository, but for assigned users.
     */
    @Provides
    fun userFilterRepository() =
        UserFilterRepository(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            )
        )

    /**
     * Receives both filter use cases, so one view model can save and load the filter through the
     * shared repository type.
     */
    @Provides
    fun filterViewModel() = FilterViewModel(
        BaseApp.getApplication().assembly.getInstance(
            SetFilterUseCase::class.java
        ),
        BaseApp.getApplication().assembly.getInstance(
            GetFilterUseCase::class.java
        )
    )

    /**
     * Backed by the API service; taskDetailsViewModel resolves it as its second argument.
     */
    @Provides
    fun setTaskReviewUseCase() = SetTaskReviewUseCase(
        BaseApp.getApplication().assembly.getInstance(
            MyTeamApiService::class.java
        )
    )

    /**
     * Shares GetModuleListUseCase with materialModuleListViewModel, alongside its own
     * check-required list use case.
     */
    @Provides
    fun checkRequiredList() = CheckRequiredListViewModel(
        BaseApp.getApplication().assembly.getInstance(GetCheckRequiredListUseCase::class.java),
        BaseApp.getApplication().assembly.getInstance(GetModuleListUseCase::class.java)
    )

    /**
     * Its only dependency is GetCheckCountUseCase, provided by getCheckCountUseCase.
     */
    @Provides
    fun checkWidgetViewModel() = CheckWidgetViewModel(
        BaseApp.getApplication().assembly.getInstance(
            GetCheckCountUseCase::class.java
        )
    )

    /**
     * Pairs the API service with UserStorage.
     */
    @Provides
    fun getCheckCountUseCase() =
        GetCheckCountUseCase(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                UserStorage::class.java
            )
        )

    /**
     * Like getMaterialAttemptListUseCAse, pairs the API service with ElberexTimeHandler.
     */
    @Provides
    fun getCheckRequiredListUseCase() =
        GetCheckRequiredListUseCase(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            ),
            BaseApp.getApplication().assembly.getInstance(
                ElberexTimeHandler::class.java
            )
        )

    /**
     * Backed by the API service; taskDetailsViewModel resolves it as its third argument.
     */
    @Provides
    fun clearIsNewUseCase() =
        ClearIsNewUseCase(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            )
        )

    /**
     * Built on the event bus and ConfigurationManager rather than the API service.
     */
    @Provides
    fun updateNewCountUseCase() =
        UpdateNewCountUseCase(
            BaseApp.getApplication().assembly.getInstance(
                AppEventBus::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                ConfigurationManager::class.java
            )
        )

    /**
     * Backed by the API service; taskDetailsViewModel resolves it as its last argument.
     */
    @Provides
    fun removeCommentUseCase() =
        RemoveCommentUseCase(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            )
        )

    /**
     * The only view model here that takes the API service directly instead of use cases, together
     * with ModuleAvailabilityProvider.
     */
    @Provides
    fun trackDetailsViewModel() =
        TrackDetailsViewModel(
            BaseApp.getApplication().assembly.getInstance(
                MyTeamApiService::class.java
            ), BaseApp.getApplication().assembly.getInstance(
                ModuleAvailabilityProvider::class.java
            )
        )
}
