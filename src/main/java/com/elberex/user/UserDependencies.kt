/*
 * Registers the user classes in the app's dependency container. The API object is built on the
 * shared network factory, and the repository is built on that API and the local UserStorage.
 */
package com.elberex.user

import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.user.data.network.api.UserServiceApiImpl
import com.elberex.user.data.repository.UserRepositoryImpl
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.data.network.api.UserServiceApi
import javax.inject.Singleton

/** The current-user repository (one for the app: it keeps the user in memory). */
object UserDependencies : DependencyContainer {

    /**
     * Singleton, so every caller shares one UserServiceApiImpl.
     */
    @Provides
    @Singleton
    fun provideUserServiceApi(factory: NetworkApiFactory): UserServiceApi = UserServiceApiImpl(factory)

    /**
     * Its api argument comes from provideUserServiceApi, so both singletons share the same API
     * object.
     */
    @Provides
    @Singleton
    fun provideUserRepository(storage: UserStorage, api: UserServiceApi): UserRepository = UserRepositoryImpl(storage, api)
}
