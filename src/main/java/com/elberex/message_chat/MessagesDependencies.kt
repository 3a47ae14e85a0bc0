/*
 * Declares how the messages module's objects are built for dependency injection. The two API
 * services are singletons built from NetworkApiFactory with the RxJava 2 call adapter, so their
 * calls can return RxJava types. The repository and the list view model are assembled by hand from
 * injected parts and carry no @Singleton mark. The main-thread scheduler is provided under the
 * MainThread qualifier.
 */
package com.elberex.message_chat

import com.elberex.core.events.AppEventBus
import com.elberex.core.features.blocking_message.data.BlockingMessageRepository
import com.elberex.core.features.is_new.data.LikeEntityRepository
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.utils.DeeplinkProcessing
import com.elberex.feather.Provides
import com.elberex.message_chat.data.MessagesRepository
import com.elberex.message_chat.data.MessagesTagRepository
import com.elberex.message_chat.screens.messages.MessageListViewModel
import com.elberex.message_chat.screens.news_feed.NewsFeedApiService
import com.elberex.message_chat.service.MessagesIsNewService
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.core.di.annotations.MainThread
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Singleton

/** The messages module's services, the paged messages' repository and view model, and the news feed's service. */
class MessagesDependencies : DependencyContainer {

    /**
     * Each service adds the RxJava 2 adapter to the builder getRetrofit returns and builds its own
     * Retrofit from it.
     */
    @Provides
    @Singleton
    fun messagesApiService(factory: NetworkApiFactory): MessagesApiService = factory.getRetrofit()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(MessagesApiService::class.java)

    @Provides
    @Singleton
    fun newsFeedApiService(factory: NetworkApiFactory): NewsFeedApiService = factory.getRetrofit()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(NewsFeedApiService::class.java)

    @Provides
    internal fun messagesRepository(
        api: MessagesApiService,
        db: MessagesProvider,
        tagsRepository: MessagesTagRepository,
        isNewService: MessagesIsNewService,
        likeRepository: LikeEntityRepository,
        eventBus: AppEventBus
    ): MessagesRepository = MessagesRepository(api, db, tagsRepository, isNewService, likeRepository, eventBus)

    /**
     * The arguments follow MessageListViewModel's constructor order, so a change to that
     * constructor has to be mirrored here.
     */
    @Provides
    internal fun messageListViewModel(
        repository: MessagesRepository,
        tagsRepository: MessagesTagRepository,
        networkStateProvider: NetworkStateProvider,
        blockingMessageRepository: BlockingMessageRepository,
        eventBus: AppEventBus,
        deeplinkProcessing: DeeplinkProcessing
    ): MessageListViewModel = MessageListViewModel(
        repository, tagsRepository, networkStateProvider, blockingMessageRepository, eventBus, deeplinkProcessing
    )

    /** The scheduler of the main thread, for the screens' RxJava results. */
    @Provides
    @MainThread
    fun mainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
