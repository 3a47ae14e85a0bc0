/*
 * Each @Provides method tells the container how to build its return type from its parameters,
 * which the container resolves from the other bindings. The network services, the dao provider and
 * the repositories are marked @Singleton, so each is built once and then shared. The view model
 * providers carry no scope, so every request gives a new view model. LearningItemsRepository is
 * put together by hand, with a LearningNodesRepository made inline for it rather than bound on its
 * own, so no other binding here can ask for that nodes repository.
 */
package com.elberex.learningprograms

import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.core.navigation.menu.IsNewMenuProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.api.LearningCommentsApi
import com.elberex.learningprograms.data.api.LearningReviewsApi
import com.elberex.learningprograms.data.repository.LearningItemCommentsCountRepository
import com.elberex.learningprograms.data.repository.LearningItemSharedFilterRepository
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsViewModel
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListViewModel
import com.elberex.learningprograms.screens.learning_items_list.search.LearningItemsSearchViewModel
import com.elberex.learningprograms.screens.more_about_screen.MoreAboutViewModel
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewViewModel
import com.elberex.learningprograms.services.StatusMaterialProvider
import com.elberex.categories.data.CategoriesRepository
import com.elberex.categories.data.TagsRepository
import com.elberex.categories.data.network.CategoriesApi
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.api.LearningProgramsApi
import com.elberex.learningprograms.data.db.providers.LearningItemsProvider
import com.elberex.learningprograms.data.db.providers.LearningItemsStatisticProvider
import com.elberex.learningprograms.data.db.providers.LearningNodesProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.data.repository.LearningNodesRepository
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton
import com.elberex.core.data.user.UserStorage
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListViewModel
import com.elberex.core.usecase.RemoveFileUseCase
import com.elberex.learningprograms.screens.longread2.LongReadViewModel
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.usecase.GetLongReadContentUseCase
import com.elberex.learningprograms.usecase.GetLongReadMaterialUseCase
import com.elberex.learningprograms.usecase.UpdateLongReadPageStatisticUseCase

/**
 * The learning programs feature's bindings: its server services, its one database, its
 * repositories and its screens' view models (the app adds it to the assembly at start).
 */
class ProgramsFeatureApi : DependencyContainer {

    /**
     * Builds a fresh Retrofit from the factory's builder and creates the service interface from
     * it. The singleton scope keeps this to one instance.
     */
    @Provides
    @Singleton
    fun learningItemsApi(factory: NetworkApiFactory): LearningItemsApi =
        factory.getRetrofit().build().create(LearningItemsApi::class.java)

    /**
     * The programs service, made the same way from its own Retrofit build.
     */
    @Provides
    @Singleton
    fun learningProgramsApi(factory: NetworkApiFactory): LearningProgramsApi =
        factory.getRetrofit().build().create(LearningProgramsApi::class.java)

    /**
     * The categories service is bound here so the category and tag repositories below can be given
     * it.
     */
    @Provides
    @Singleton
    fun categoriesApi(factory: NetworkApiFactory): CategoriesApi =
        factory.getRetrofit().build().create(CategoriesApi::class.java)

    /** One open helper of the "learn_programs_module" database for every provider. */
    @Provides
    @Singleton
    fun daoProvider(context: android.content.Context): LearnProgramsDaoProvider = LearnProgramsDaoProvider(context)

    /**
     * Gets the single dao provider above instead of opening a database helper of its own.
     */
    @Provides
    @Singleton
    fun categoriesRepository(api: CategoriesApi, daoProvider: LearnProgramsDaoProvider) =
        CategoriesRepository(api, daoProvider)

    /**
     * Takes the same api and dao provider as categoriesRepository.
     */
    @Provides
    @Singleton
    fun tagsRepository(api: CategoriesApi, daoProvider: LearnProgramsDaoProvider) = TagsRepository(api, daoProvider)

    /**
     * Internal, so the binding is visible only inside this module. The arguments are passed by
     * position, so their order must follow the repository's constructor. The nodes repository is
     * built here from the items api and the nodes provider; under the singleton scope that happens
     * once.
     */
    @Provides
    @Singleton
    internal fun learningItemsRepository(
        api: LearningItemsApi,
        db: LearningItemsProvider,
        statisticDb: LearningItemsStatisticProvider,
        nodes: LearningNodesProvider,
        programsProvider: LearningProgramsCompoundProvider,
        helper: LearningProgramHelper,
        deadlineProvider: DeadlineProvider,
        categoriesRepository: CategoriesRepository,
        tagsRepository: TagsRepository,
        favoritesProvider: FavoritesCompoundProvider,
        certificateProvider: CertificateProvider,
        downloadManager: DownloadManager,
        isNewEntityRepository: IsNewEntityRepository,
    ): LearningItemsRepository = LearningItemsRepository(
        api, db, statisticDb, LearningNodesRepository(api, nodes), programsProvider, helper, deadlineProvider,
        categoriesRepository, tagsRepository, favoritesProvider, certificateProvider, downloadManager,
        isNewEntityRepository,
    )

    /**
     * The comments service, built from the factory like the others.
     */
    @Provides
    @Singleton
    fun learningCommentsApi(factory: NetworkApiFactory): LearningCommentsApi =
        factory.getRetrofit().build().create(LearningCommentsApi::class.java)

    /**
     * The reviews service, one instance for both the review editor and the review list below.
     */
    @Provides
    @Singleton
    fun learningReviewsApi(factory: NetworkApiFactory): LearningReviewsApi =
        factory.getRetrofit().build().create(LearningReviewsApi::class.java)

    /**
     * Unscoped: each call builds a new list view model, while the repository it receives is the
     * singleton above.
     */
    @Provides
    fun learningItemsListViewModel(
        sharedFilterRepository: LearningItemSharedFilterRepository,
        repository: LearningItemsRepository,
        moduleProvider: ModuleDescriptionProvider,
        isNewMenuProvider: IsNewMenuProvider,
        favoritesService: FavoritesService,
        networkStateProvider: NetworkStateProvider,
    ): LearningItemsListViewModel = LearningItemsListViewModel(
        sharedFilterRepository, repository, moduleProvider, isNewMenuProvider, favoritesService, networkStateProvider
    )

    /**
     * Search gets the programs provider and the status provider besides the repository. Like every
     * screen binding, it is unscoped.
     */
    @Provides
    fun learningItemsSearchViewModel(
        repository: LearningItemsRepository,
        programsProvider: LearningProgramsCompoundProvider,
        statusMaterialProvider: StatusMaterialProvider,
        networkStateProvider: NetworkStateProvider,
    ): LearningItemsSearchViewModel =
        LearningItemsSearchViewModel(repository, programsProvider, statusMaterialProvider, networkStateProvider)

    /**
     * Track details receive the is-new and comments count repositories alongside the items
     * repository. A new instance is made per request.
     */
    @Provides
    fun trajectoryDetailsViewModel(
        repository: LearningItemsRepository,
        favoritesService: FavoritesService,
        moduleProvider: ModuleDescriptionProvider,
        supportRepository: SupportRepository,
        isNewEntityRepository: IsNewEntityRepository,
        commentsCountRepository: LearningItemCommentsCountRepository,
    ): TrajectoryDetailsViewModel = TrajectoryDetailsViewModel(
        repository, favoritesService, moduleProvider, supportRepository, isNewEntityRepository, commentsCountRepository
    )

    /**
     * Internal, so only this module can ask for this view model through the container.
     */
    @Provides
    internal fun moreAboutViewModel(repository: LearningItemsRepository, networkStateProvider: NetworkStateProvider): MoreAboutViewModel =
        MoreAboutViewModel(repository, networkStateProvider)

    /**
     * The editor is given the reviews api itself, with no repository in between.
     */
    @Provides
    fun editReviewViewModel(api: LearningReviewsApi): EditReviewViewModel = EditReviewViewModel(api)

    /**
     * The longread screen is built from use cases and services rather than from the items
     * repository.
     */
    @Provides
    fun longReadViewModel(
        getMaterialUseCase: GetLongReadMaterialUseCase,
        getContentUseCase: GetLongReadContentUseCase,
        updateStatisticUseCase: UpdateLongReadPageStatisticUseCase,
        analyticService: LearningProgramsAnalyitcService,
        removeFileUseCase: RemoveFileUseCase,
    ): LongReadViewModel =
        LongReadViewModel(getMaterialUseCase, getContentUseCase, updateStatisticUseCase, analyticService, removeFileUseCase)

    /**
     * The review list gets the reviews api and the user storage directly.
     */
    @Provides
    fun reviewListViewModel(api: LearningReviewsApi, userStorage: UserStorage): ReviewListViewModel =
        ReviewListViewModel(api, userStorage)
}
