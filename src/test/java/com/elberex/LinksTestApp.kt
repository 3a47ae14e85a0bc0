package com.elberex

import android.content.Context
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AndroidAppEventBus
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.AppIconBadgeManager
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.services.configuration.ConfigurationDaoProvider
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.feather.Provides
import com.elberex.notification.repository.NotificationRepositoryImpl
import com.elberex.objectstore.DaoExtender
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.ServiceMessageHandlerImpl
import javax.inject.Singleton

/**
 * The application of the link and push tests, with the bindings of
 * providers/ApplicationDependenciesProvider they use (until the app's own one is in the build),
 * and the example company's modules stored as ConfigurationManager.fetch stores them.
 */
class LinksTestApp : BaseApp() {
    /** The counts the launcher icon was given. */
    val badgeCounts = mutableListOf<Int>()

    override fun onCreate() {
        super.onCreate()
        val app = this
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun context(): Context = app

            @Provides
            @AppContext
            fun appContext(): Context = app

            @Provides
            @Singleton
            fun eventBus(): AppEventBus = AndroidAppEventBus(app)

            @Provides
            @Singleton
            fun badge(): AppIconBadgeManager = object : AppIconBadgeManager {
                override fun setCount(count: Int) {
                    badgeCounts += count
                }
            }

            @Provides
            @Singleton
            fun notifications(): NotificationRepository = NotificationRepositoryImpl(app)

            @Provides
            @Singleton
            fun handler(): ServiceMessageHandler =
                ServiceMessageHandlerImpl(assembly.getInstance(NotificationRepository::class.java))
        })
        storeModules(ConfigurationModule(101, "dashboard", isAvailable = true), ConfigurationModule(102, "learning_items", isAvailable = true),
            ConfigurationModule(103, "messages", isAvailable = true))
    }

    fun storeModules(vararg modules: ConfigurationModule) {
        DaoExtender<Int, ConfigurationModule>(assembly.getInstance(ConfigurationDaoProvider::class.java), ConfigurationModule::class.java)
            .set(modules.toList())
    }
}
