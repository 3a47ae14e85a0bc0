package com.elberex

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDataDependencies
import com.elberex.core.events.AndroidAppEventBus
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.api.OkHttpService
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.feather.Provides
import com.elberex.providers.ApplicationDependenciesProvider
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * The application: builds the assembly from the app's bindings and each feature's container.
 */
class ElberexApp : BaseApp() {

    /** True while the main activity (the one with the main module) is on screen. */
    var isCoreActivityVisible = false

    override fun onCreate() {
        super.onCreate()
        assembly.addDependencyContainer(ApplicationDependenciesProvider(this).get())
        assembly.addDependencyContainer(CoreDataDependencies())
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            @Singleton
            fun provideEventBus(context: Context): AppEventBus = AndroidAppEventBus(context)

            @Provides
            @AppContext
            fun provideAppContext(): Context = this@ElberexApp

            @Provides
            @Singleton
            fun provideSslConfiguration(service: OkHttpService): SslConfiguration = service.initCustomCertificate()

            /** The configured timeout, else 30 seconds. */
            @Provides
            @Singleton
            fun provideOkHttpClient(service: OkHttpService, configurationManager: ConfigurationManager): OkHttpClient =
                service.buildOkClient(configurationManager.configuration.getApiTimeout() ?: 30)
        })
    }
}
