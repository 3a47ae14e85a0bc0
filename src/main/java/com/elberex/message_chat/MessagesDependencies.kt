package com.elberex.message_chat

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.core.di.annotations.MainThread
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Singleton

/** The messages module's services. */
class MessagesDependencies : DependencyContainer {

    @Provides
    @Singleton
    fun messagesApiService(factory: NetworkApiFactory): MessagesApiService = factory.getRetrofit()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(MessagesApiService::class.java)

    /** The scheduler of the main thread, for the screens' RxJava results. */
    @Provides
    @MainThread
    fun mainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
