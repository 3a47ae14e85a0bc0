/*
 * Registers factory methods for the tasks feature with the app's dependency container. Each
 * @Provides method receives its dependencies as parameters and calls the matching constructor.
 * Methods also marked @Singleton give one shared instance, so the task repository and draft file
 * provider are shared. Use cases and view models are built anew on each request.
 */
package com.elberex.tasks

import android.content.Context
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.core.events.AppEventBus
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.navigation.menu.IsNewMenuProvider
import com.elberex.core.services.FileUploadApiService
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.geolocation.LocationService
import com.elberex.core.services.isnew.IsNewCountInteractor
import com.elberex.tasks.data.repository.TaskDraftRepository
import com.elberex.tasks.screens.main.TasksMainViewModel
import com.elberex.tasks.screens.process.TaskProcessViewModel
import com.elberex.tasks.services.TasksAnalyticService
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.tasks.data.db.providers.TasksFieldProvider
import com.elberex.tasks.data.db.providers.TasksProvider
import com.elberex.tasks.data.repository.TaskRepository
import com.elberex.tasks.providers.TaskDraftFileProvider
import com.elberex.tasks.services.CategoriesRepository
import com.elberex.tasks.services.TasksApiService
import com.elberex.tasks.usecase.GetCategoriesUseCase
import com.elberex.tasks.usecase.GetHistoryTasksUseCase
import javax.inject.Singleton

/** The tasks feature's classes that have no injectable constructor of their own. */
class TasksFeature {

    /**
     * The companion object is the DependencyContainer, so the provider methods live on it and need
     * no TasksFeature instance.
     */
    companion object : DependencyContainer {

        /**
         * One instance for the app, built on the API and the stored tasks and fields, so every
         * screen shares the same repository.
         */
        @Provides
        @Singleton
        fun taskRepository(api: TasksApiService, tasks: TasksProvider, fields: TasksFieldProvider): TaskRepository =
            TaskRepository(api, tasks, fields)

        /**
         * One instance, so all screens use the same draft file provider.
         */
        @Provides
        @Singleton
        fun draftFileProvider(context: Context): TaskDraftFileProvider = TaskDraftFileProvider(context)

        /**
         * Not a singleton: a new use case for each injection, over the categories repository.
         */
        @Provides
        fun getCategoriesUseCase(repository: CategoriesRepository): GetCategoriesUseCase = GetCategoriesUseCase(repository)

        /**
         * A new view model each time one is requested.
         */
        @Provides
        fun tasksMainViewModel(
            moduleProvider: ModuleDescriptionProvider,
            isNewMenuProvider: IsNewMenuProvider,
            isNewCountInteractor: IsNewCountInteractor,
            configurationRepository: ConfigurationRepository
        ): TasksMainViewModel = TasksMainViewModel(moduleProvider, isNewMenuProvider, isNewCountInteractor, configurationRepository)

        /**
         * Built per request over the shared task repository; the arguments are passed by position,
         * so their order must match the constructor's.
         */
        @Provides
        fun taskProcessViewModel(
            taskRepository: TaskRepository,
            filesApi: FileUploadApiService,
            locationService: LocationService,
            favoritesService: FavoritesService,
            isNewEntityRepository: IsNewEntityRepository,
            draftRepository: TaskDraftRepository,
            supportRepository: SupportRepository,
            appEventBus: AppEventBus,
            analyticService: TasksAnalyticService
        ): TaskProcessViewModel = TaskProcessViewModel(
            taskRepository, filesApi, locationService, favoritesService, isNewEntityRepository,
            draftRepository, supportRepository, appEventBus, analyticService
        )

        /**
         * A new use case for each request, over the tasks API service.
         */
        @Provides
        fun getHistoryTasksUseCase(api: TasksApiService): GetHistoryTasksUseCase = GetHistoryTasksUseCase(api)
    }
}
