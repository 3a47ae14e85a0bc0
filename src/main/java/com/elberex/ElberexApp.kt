package com.elberex

import com.elberex.discover.DiscoverDependencies
import com.elberex.info.InfoDependencies
import com.elberex.rating.RatingDependencies
import com.elberex.results.ResultsDependencies
import com.elberex.tasks.TasksFeature
import com.elberex.attestation.AttestationFeature
import com.elberex.mobileservice.MobileServiceDependencies
import com.elberex.mobileservice.api.MobileService
import com.elberex.events.EventsDependencies
import com.elberex.myteam.MyTeamApiDependencies
import com.elberex.message_chat.MessagesDependencies
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.elberex.authorization.AuthorizationDependencies
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDataDependencies
import com.elberex.core.events.AndroidAppEventBus
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.auth.AuthStorage
import com.elberex.modules.ElberexLegacyModuleFactory
import com.elberex.modules.ModuleManager
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.providers.StringProvider
import com.elberex.core.utils.CoreStringProvider
import com.elberex.core.features.locale.LocaleFeature
import com.elberex.learningprograms.ProgramsFeatureApi
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.api.OkHttpService
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.feather.Provides
import com.elberex.notification.repository.NotificationRepositoryImpl
import com.elberex.parser.WebUrlConverterImpl
import com.elberex.providers.ApplicationDependenciesProvider
import com.elberex.services.SupportServicesLoader
import com.elberex.update.UpdateFeature
import com.elberex.user.UserDependencies
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.DependencyContainer
import okhttp3.OkHttpClient
import javax.inject.Singleton

/**
 * The application: builds the assembly from the app's bindings, the core's data container and the
 * bindings the app's own classes need besides, and opens the notification channel.
 */
open class ElberexApp : BaseApp() {

    /** True while the main activity (the one with the main module) is on screen. */
    var isCoreActivityVisible = false

    override fun onCreate() {
        super.onCreate()
        assembly.addDependencyContainer(ApplicationDependenciesProvider(this).get())
        assembly.addDependencyContainer(CoreDataDependencies())
        assembly.addDependencyContainer(LocaleFeature)
        assembly.addDependencyContainer(UpdateFeature)
        assembly.addDependencyContainer(AuthorizationDependencies)
        assembly.addDependencyContainer(MobileServiceDependencies)
        assembly.addDependencyContainer(UserDependencies)
        assembly.addDependencyContainer(TasksFeature)
        assembly.addDependencyContainer(AttestationFeature)
        assembly.addDependencyContainer(EventsDependencies())
        assembly.addDependencyContainer(MyTeamApiDependencies())
        assembly.addDependencyContainer(MessagesDependencies())
        assembly.addDependencyContainer(ProgramsFeatureApi())
        assembly.addDependencyContainer(ResultsDependencies())
        assembly.addDependencyContainer(RatingDependencies())
        assembly.addDependencyContainer(InfoDependencies())
        assembly.addDependencyContainer(DiscoverDependencies())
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

            @Provides
            @Singleton
            fun provideWebUrlConverter(): WebUrlConverter = WebUrlConverterImpl()

            @Provides
            @Singleton
            fun provideStringProvider(context: Context): StringProvider = StringProvider(context)

            @Provides
            @Singleton
            fun provideCoreStringProvider(context: Context): CoreStringProvider = CoreStringProvider(context)

            @Provides
            @Singleton
            fun provideNotificationRepository(context: Context): NotificationRepository =
                NotificationRepositoryImpl(context)
        })
        assembly.getInstance(MobileService::class.java).initialize()
        assembly.getInstance(NotificationRepository::class.java)
            .addChannel(DEFAULT_CHANNEL_ID, getString(R.string.default_channel_name))
        appEventBus.addListener { event ->
            when (event) {
                is CoreEvents.Logout -> Handler(Looper.getMainLooper()).post(::logout)
                is CoreEvents.Login -> assembly.getInstance(SupportServicesLoader::class.java).load()
            }
        }
    }

    /** Ends the session and goes back to the authorization module. */
    private fun logout() {
        assembly.getInstance(AuthStorage::class.java).apply {
            accessToken = null
            refreshToken = null
        }
        assembly.getInstance(ModuleManager::class.java)
            .rootModule(ElberexLegacyModuleFactory.AUTHORIZATION_MODULE_ID, null)
    }

    private companion object {
        /** The channel push notifications are posted on. */
        const val DEFAULT_CHANNEL_ID = "default_channel"
    }
}
