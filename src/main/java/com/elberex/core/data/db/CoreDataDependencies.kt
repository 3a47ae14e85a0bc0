/*
 * Registers the local database, its three table stores, two Retrofit services and the repositories
 * built on them in the app's dependency container. The database provider is a singleton handed to
 * every store, so all of them work through the same instance. The repositories then combine a
 * service with the stores they need.
 */
package com.elberex.core.data.db

import android.content.Context
import com.elberex.core.features.blocking_message.data.BlockingMessageRepository
import com.elberex.core.features.blocking_message.data.db.BlockingMessagesProvider
import com.elberex.core.features.blocking_message.data.db.BlockingOfflineMessagesProvider
import com.elberex.core.features.blocking_message.data.network.BlockingMessageApi
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.LikeEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.features.is_new.data.network.EntityEventsApi
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * The "common" database ([CoreDaoProvider]) and what is kept in it: viewed events and likes
 * (is_new), and blocking messages, with their REST services.
 */
class CoreDataDependencies : DependencyContainer {

    /**
     * One instance for the whole app, built on the application context rather than an activity's.
     */
    @Provides
    @Singleton
    fun coreDaoProvider(@AppContext context: Context): CoreDaoProvider = CoreDaoProvider(context)

    @Provides
    @Singleton
    fun processEventsProvider(dao: CoreDaoProvider): ProcessEventsProvider = ProcessEventsProvider(dao)

    @Provides
    @Singleton
    fun blockingMessagesProvider(dao: CoreDaoProvider): BlockingMessagesProvider = BlockingMessagesProvider(dao)

    @Provides
    @Singleton
    fun blockingOfflineMessagesProvider(dao: CoreDaoProvider): BlockingOfflineMessagesProvider =
        BlockingOfflineMessagesProvider(dao)

    @Provides
    @Singleton
    fun entityEventsApi(factory: NetworkApiFactory): EntityEventsApi =
        factory.getRetrofit().build().create(EntityEventsApi::class.java)

    @Provides
    @Singleton
    fun blockingMessageApi(factory: NetworkApiFactory): BlockingMessageApi =
        factory.getRetrofit().build().create(BlockingMessageApi::class.java)

    @Provides
    fun isNewEntityRepository(db: ProcessEventsProvider, api: EntityEventsApi) = IsNewEntityRepository(db, api)

    @Provides
    fun likeEntityRepository(api: EntityEventsApi) = LikeEntityRepository(api)

    /**
     * Needs BlockingMessageDataStorage, which this container does not provide itself.
     */
    @Provides
    fun blockingMessageRepository(
        api: BlockingMessageApi,
        db: BlockingMessagesProvider,
        offline: BlockingOfflineMessagesProvider,
        storage: BlockingMessageDataStorage,
    ) = BlockingMessageRepository(api, db, offline, storage)
}
