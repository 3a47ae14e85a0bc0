/*
 * Sets up the app process. onCreate fills the inherited assembly with the feature containers and
 * an inline one that binds the app's own services, and only then resolves anything from it. It
 * starts the mobile service, registers the push channel and subscribes to the inherited event bus.
 * Login events load the support services, then check for blocking messages and send the push token
 * on IO coroutines; logout clears the stored tokens and roots the authorization module. Update and
 * blocking-message events open their screen over the top module through showOnTop, which retries
 * until such a module exists.
 */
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
import com.elberex.myteam.MyTeamDependencies
import com.elberex.message_chat.MessagesDependencies
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.elberex.authorization.AuthorizationDependencies
import com.elberex.authorization.services.UpdateRule
import com.elberex.authorization.services.UpdateRuleProvider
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
import com.elberex.core.screens.BaseRouter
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
import com.elberex.update_api.UpdateFeatureApi
import com.elberex.core.features.blocking_message.data.BlockingMessageRepository
import com.elberex.core.screens.blocking_message.BlockingMessageScreen
import com.elberex.screens.Screen
import com.elberex.screens.android.module.AndroidContainerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elberex.user.UserDependencies
import com.elberex.profile.DashboardDependencies
import com.elberex.profile.DashboardDependencyContainer
import com.elberex.profile.ProfileDependencyContainer
import com.elberex.user_api.data.UserRepository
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
        assembly.addDependencyContainer(ProfileDependencyContainer)
        // The property looks the repository up in the assembly each time it is read, not when this
        // container is added, so the lookup happens at use, after every container is registered.
        assembly.addDependencyContainer(DashboardDependencyContainer(object : DashboardDependencies {
            override val userRepository: UserRepository get() = assembly.getInstance(UserRepository::class.java)
        }))
        assembly.addDependencyContainer(TasksFeature)
        assembly.addDependencyContainer(AttestationFeature)
        assembly.addDependencyContainer(EventsDependencies())
        assembly.addDependencyContainer(MyTeamApiDependencies())
        assembly.addDependencyContainer(MyTeamDependencies())
        assembly.addDependencyContainer(MessagesDependencies())
        assembly.addDependencyContainer(ProgramsFeatureApi())
        assembly.addDependencyContainer(ResultsDependencies())
        assembly.addDependencyContainer(RatingDependencies())
        assembly.addDependencyContainer(InfoDependencies())
        assembly.addDependencyContainer(DiscoverDependencies())
        // Each @Provides method's parameters are taken from the assembly, and a @Singleton binding
        // is made once and then reused.
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            @Singleton
            fun provideEventBus(context: Context): AppEventBus = AndroidAppEventBus(context)

            // Under the AppContext qualifier the context is always the application object, never
            // an activity; AttestationDaoProvider injects this binding.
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
        // This is the first lookup from the assembly, made only after every container has been
        // added.
        assembly.getInstance(MobileService::class.java).initialize()
        // The channel is added on every start, and its name is read from a string resource each
        // time.
        assembly.getInstance(NotificationRepository::class.java)
            .addChannel(DEFAULT_CHANNEL_ID, getString(R.string.default_channel_name))
        // Branches that change modules or screens are posted to the main looper, so they run on
        // the UI thread whichever thread delivers the event. The login branch calls the loader
        // directly and leaves its network calls to IO coroutines.
        appEventBus.addListener { event ->
            when (event) {
                is CoreEvents.Logout -> Handler(Looper.getMainLooper()).post(::logout)
                is CoreEvents.Login -> {
                    // The support services load synchronously first; the blocking-message check
                    // and the push token then run in separate IO coroutines, and neither waits for
                    // the other.
                    assembly.getInstance(SupportServicesLoader::class.java).load()
                    checkBlockingMessages()
                    sendPushToken()
                }
                // the server no longer serves this version (HTTP 426): the update screen, as the login opens it
                is CoreEvents.NeedUpdateApplication -> Handler(Looper.getMainLooper()).post {
                    // Any rule other than SHOULD_UPDATE leaves the event unanswered, and no screen
                    // opens.
                    if (assembly.getInstance(UpdateRuleProvider::class.java).getRule() == UpdateRule.SHOULD_UPDATE) {
                        showOnTop(assembly.getInstance(UpdateFeatureApi::class.java).getUpdateScreenClass())
                    }
                }
                is CoreEvents.ShowBlockingMessage -> Handler(Looper.getMainLooper()).post { showOnTop(BlockingMessageScreen::class.java) }
            }
        }
    }

    /** Once a user is logged in: the push service's token, which the server sends the user's pushes to. */
    private fun sendPushToken() = CoroutineScope(Dispatchers.IO).launch {
        // Any exception is caught and dropped, so a failed send reports nothing and is not retried
        // here.
        runCatching { assembly.getInstance(MobileService::class.java).sendPushToken(null) }
    }

    /** At the start of a session: the messages that block the app, shown when the server holds any. */
    private fun checkBlockingMessages() = CoroutineScope(Dispatchers.IO).launch {
        val repository = assembly.getInstance(BlockingMessageRepository::class.java)
        // The fetch and the check both sit inside runCatching: if either throws, getOrDefault
        // gives false and no message shows. A true result goes back through the event bus, whose
        // ShowBlockingMessage branch opens the screen on the main thread.
        if (runCatching { repository.fetch(); repository.hasBlockedMessages() }.getOrDefault(false)) {
            appEventBus.fireEventOnUiThread(CoreEvents.ShowBlockingMessage())
        }
    }

    /**
     * Opens [screen] over the module on top, unless it shows it already; while no module that shows
     * screens is open yet (the main activity still starting), it tries again a little later.
     */
    private fun showOnTop(screen: Class<out Screen<*, *, *, *, *>>, attempts: Int = 20) {
        // An AndroidContainerModule on top is treated like no module at all, so the call waits as
        // it does before any module is open.
        val module = assembly.getInstance(ModuleManager::class.java).router.currentItem?.takeIf { it !is AndroidContainerModule<*> }
        // With the default of 20, the call tries once now and up to 20 more times 500 ms apart,
        // about 10 seconds in all, then gives up without showing anything. A top module whose
        // router is not a BaseRouter is retried the same way.
        val router = module?.router as? BaseRouter
            ?: return run { if (attempts > 0) Handler(Looper.getMainLooper()).postDelayed({ showOnTop(screen, attempts - 1) }, 500) }
        // Only the screen on top is compared, so the same screen lower in the stack does not stop
        // another copy being pushed.
        if (router.currentScreen?.javaClass != screen) router.forward(screen)
    }

    /** Ends the session and goes back to the authorization module. */
    private fun logout() {
        // Both tokens are cleared before the module switch, so the authorization module starts
        // with no session stored.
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
