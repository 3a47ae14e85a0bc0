package com.elberex.learningprograms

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

/**
 * The learning programs feature's bindings: its server services, its one database and its
 * repositories (the app adds it to the assembly at start).
 */
class ProgramsFeatureApi : DependencyContainer {

    @Provides
    @Singleton
    fun learningItemsApi(factory: NetworkApiFactory): LearningItemsApi =
        factory.getRetrofit().build().create(LearningItemsApi::class.java)

    @Provides
    @Singleton
    fun learningProgramsApi(factory: NetworkApiFactory): LearningProgramsApi =
        factory.getRetrofit().build().create(LearningProgramsApi::class.java)

    @Provides
    @Singleton
    fun categoriesApi(factory: NetworkApiFactory): CategoriesApi =
        factory.getRetrofit().build().create(CategoriesApi::class.java)

    /** One open helper of the "learn_programs_module" database for every provider. */
    @Provides
    @Singleton
    fun daoProvider(context: android.content.Context): LearnProgramsDaoProvider = LearnProgramsDaoProvider(context)

    @Provides
    @Singleton
    fun categoriesRepository(api: CategoriesApi, daoProvider: LearnProgramsDaoProvider) =
        CategoriesRepository(api, daoProvider)

    @Provides
    @Singleton
    fun tagsRepository(api: CategoriesApi, daoProvider: LearnProgramsDaoProvider) = TagsRepository(api, daoProvider)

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
}
