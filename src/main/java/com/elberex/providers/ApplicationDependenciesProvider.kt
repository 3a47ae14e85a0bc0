/*
 * Builds the application's dependency container: an anonymous DependencyContainer whose @Provides
 * methods bind interfaces to concrete implementations, read build flags and URLs from Android
 * resources, and supply no-op or fixed implementations for some services. The container resolves
 * each method's parameters from other providers, so the @BaseUrl string feeds both IsNewService
 * and the network factory, and ElberexAuthenticator receives AuthInteractor and AuthStorage the
 * same way. Methods marked @Singleton yield one shared instance; the rest are called again on each
 * request. Several providers look up instances in BaseApp's assembly when they run, so that
 * assembly must already exist by then.
 */
package com.elberex.providers

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.elberex.ElberexModuleNavigation
import com.elberex.R
import com.elberex.authorization.services.UpdateRule
import com.elberex.authorization.services.UpdateRuleProvider
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.conference.VideoConferenceImplementationProvider
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.annotations.SingleModuleContainer
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.InterceptorProvider
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.di.WebUrlRegExpDeeplinkProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.di.annotations.NetworkProviders
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.events.AppEventBus
import com.elberex.core.module.ModuleNavigation
import com.elberex.core.module.RouterFactory
import com.elberex.core.module.SupportModuleFactory
import com.elberex.core.screens.profile.ProfileModuleLauncher
import com.elberex.core.screens.support_chooser.MessagesModuleLauncher
import com.elberex.core.services.AppIconBadgeManager
import com.elberex.core.services.ElberexApiService
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.NetworkStateManager
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.account_manager.AndroidElberexAccountManager
import com.elberex.core.services.account_manager.ElberexAccountManager
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.ElberexAuthenticator
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.isnew.IsNewService
import com.elberex.core.services.links.AndroidUrlHandler
import com.elberex.core.services.links.LinkHandler
import com.elberex.core.services.links.UrlHandler
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.BaseNetworkFactory
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.usecase.DeleteUpdateApkUseCase
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.ToolbarControllerWithDrawable
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.feather.Provides
import com.elberex.message_chat.deeplinks.MessagesFormatter
import com.elberex.message_chat.deeplinks.MessagesFormatterArguments
import com.elberex.message_chat.deeplinks.WebUrlConsts
import com.elberex.modules.ElberexLegacyModuleFactory
import com.elberex.modules.ElberexRouterFactory
import com.elberex.modules.ModuleManager
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.android.app.activity.BaseModuleActivity
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.android.view.ToolbarController
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.DownloadServiceProvider
import com.elberex.services.ElberexDeeplinkHandler
import com.elberex.services.ElberexService
import com.elberex.services.FullSynchronizationService
import com.elberex.services.ModuleAvailabilityProviderImpl
import com.elberex.services.ModuleDescriptionProviderImpl
import com.elberex.services.ServiceMessageHandlerImpl
import com.elberex.view.SingleModuleActivity
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import javax.inject.Singleton

import okhttp3.Authenticator
import okhttp3.OkHttpClient

/**
 * Holds the Context that most providers read resources from or hand to the services they create.
 */
class ApplicationDependenciesProvider(val context: Context) {

    /**
     * Each call returns a new anonymous container, so singletons are shared only within the
     * container returned by one call.
     */
    fun get(): DependencyContainer {
        return object : DependencyContainer {

            @Provides
            @Singleton
            fun provideWebUrl(): WebUrlDeeplinkProvider = WebUrlDeeplinkProvider()

            @Provides
            @Singleton
            fun provideWebRegExp(): WebUrlRegExpDeeplinkProvider = WebUrlRegExpDeeplinkProvider()

            @Provides
            @Singleton
            fun provideModuleIdConverter(): SupportModuleFactory = ElberexLegacyModuleFactory()

            @Provides
            @Singleton
            fun factory(): RouterFactory = ElberexRouterFactory()

            @Provides
            fun provideRouter(): Router<Screen<*, *, *, *, *>> = Router()

            /**
             * Also unscoped, so each screen that asks for a toolbar controller gets a fresh
             * ToolbarControllerWithDrawable.
             */
            @Provides
            fun provideToolbarController(): ToolbarController = ToolbarControllerWithDrawable()

            @Provides
            @Singleton
            fun provideContext(): Context = context

            @Provides
            @Singleton
            fun provideAppIconBadgeManager(): AppIconBadgeManager = object : AppIconBadgeManager {
                override fun setCount(count: Int) = Unit
            }

            @Provides
            @Singleton
            fun fullSyncService(
                    impl: FullSynchronizationService
            ): FullSyncService {
                return impl
            }

            @Provides
            @Singleton
            fun provideReceiver(): NetworkStateProvider =
                    NetworkStateManager(context)

            @Provides
            @Singleton
            fun provideIsNewService(
                    @BaseUrl baseUrl: String,
                    okClient: OkHttpClient,
                    eventBus: AppEventBus
            ): IsNewService {
                return IsNewService(baseUrl, okClient, eventBus)
            }

            @Provides
            @Singleton
            @BaseUrl
            fun provideBaseUrl(): String {
                // Joins the two resource values as url + "/v" + version + "/"; with url "A" and
                // version "3" the result is "A/v3/". The trailing slash ends the path that
                // relative endpoint paths are appended to.
                return context.getString(R.string.config_api_url) +
                        "/v" +
                        context.getString(R.string.config_api_version) +
                        "/"

            }

            @Provides
            @Singleton
            @AppVersion
            fun provideVersionName(@IsUnitedBuild isUnited: Boolean): String {
                // A fixed literal gets a "u" suffix on united builds, so it yields "11.5.0u" when
                // config_united_build is true and "11.5.0" otherwise.
                return "11.5.0" + if (isUnited) "u" else ""
            }

            @Provides
            @Singleton
            fun provideAuthenticator(
                    authInteractor: AuthInteractor,
                    storage: AuthStorage
            ): Authenticator {
                return ElberexAuthenticator(authInteractor, storage)
            }

            @Provides
            @Singleton
            fun provideCompanyIdProvider(): CompanyIdProvider {
                return CompanyIdProvider()
            }

            @Provides
            @Singleton
            @IsTablet
            fun provideIsTablet(): Boolean {
                // Read once from resources; because the value is a singleton, a configuration
                // change later will not update the injected flag.
                return context.resources.getBoolean(R.bool.is_tablet)
            }

            @Provides
            @Singleton
            @IsTablet
            fun provideIsTabletKt(): Boolean? {
                return context.resources.getBoolean(R.bool.is_tablet)
            }

            @Provides
            @IsAppFromMarket
            fun provideIsAppFromMarket(): Boolean {
                // Kotlin's toBoolean gives true only for "true" in any letter case; any other
                // string gives false. Without @Singleton the resource is read again on each
                // request.
                return context.getString(R.string.config_is_market).toBoolean()
            }

            @Provides
            @IsAppFromMarket
            fun provideIsAppFromMarketKt(): Boolean? {
                return context.getString(R.string.config_is_market).toBoolean()
            }

            @Provides
            @Singleton
            @IsUnitedBuild
            fun provideUnitedBuild(): Boolean {
                // Also used by provideVersionName to decide whether to add the "u" suffix.
                return context.getString(R.string.config_united_build).toBoolean()
            }

            @Provides
            @Singleton
            @IsUnitedBuild
            fun provideUnitedBuildKt(): Boolean? {
                return context.getString(R.string.config_united_build).toBoolean()
            }

            @Provides
            fun provideDownloadServiceProvider(): DownloadServiceProvider {
                return DownloadServiceProvider(context)
            }

            @Provides
            fun provideDownloadBinder(): DownloadServiceBinder {
                // Fetches the DownloadServiceProvider from the global assembly instead of taking
                // it as a parameter, and calls getService on every request because this method is
                // unscoped.
                return BaseApp.getApplication().assembly.getInstance(
                        DownloadServiceProvider::class.java
                ).getService()
            }

            @Provides
            @Singleton
            fun provideAccountManager(): ElberexAccountManager {
                // The account storage name comes from a string resource, so builds can keep their
                // accounts apart by changing only that resource.
                return AndroidElberexAccountManager(
                        context.getString(R.string.elberex_account_storage)
                )
            }

            @Provides
            @Singleton
            fun providesUrlHandler(): UrlHandler {
                return AndroidUrlHandler()
            }

            @Provides
            @TestStrictMode
            fun providesTestStrictMode(configurationManager: ConfigurationManager): Boolean {
                return configurationManager.configuration.canInterruptTest()
            }

            @Provides
            @TestStrictMode
            fun providesTestStrictModeKt(configurationManager: ConfigurationManager): Boolean? {
                return configurationManager.configuration.canInterruptTest()
            }

            @Provides
            fun moduleAvailableManager(
                    impl: ModuleAvailabilityProviderImpl
            ): ModuleAvailabilityProvider {
                return impl
            }

            @Provides
            fun moduleDescriptionProvider(
                    impl: ModuleDescriptionProviderImpl
            ): ModuleDescriptionProvider {
                return impl
            }

            @Provides
            fun providesModuleNavigation(moduleManager: ModuleManager): ModuleNavigation {
                return ElberexModuleNavigation(moduleManager)
            }

            @Provides
            @Singleton
            fun provideLinkHandler(@AppContext context: Context): LinkHandler {
                // Returns false only for URLs that begin with "file", leaving them to the caller.
                // Every other URL is opened through an ACTION_VIEW intent and reported as handled
                // with true, even if starting the activity throws.
                return LinkHandler { url ->
                    if (url.startsWith("file")) {
                        return@LinkHandler false
                    }

                    val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TASK also clears the target task before the intent's activity starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return@LinkHandler true
                }
            }

            @Provides
            @Singleton
            fun provideLink(): DeepLinkHandler = ElberexDeeplinkHandler()

            @Provides
            @Singleton
            fun elberexApiService(impl: ElberexService): ElberexApiService {
                return impl
            }

            @Provides
            @Singleton
            fun provideMessagesModuleLauncher(): MessagesModuleLauncher {
                // When invoked, looks up the "messages" support module configuration. If there is
                // none, nothing happens; otherwise it opens that module on the contacts tab
                // through ModuleManager.forward with a route built by MessagesFormatter.
                return MessagesModuleLauncher {
                    val config =
                            BaseApp.getApplication()
                                    .assembly
                                    .getInstance(ConfigurationManager::class.java)
                                    .getSupportModuleConfiguration("messages")
                    if (config != null) {
                        val id = config.id
                        BaseApp.getApplication()
                                .assembly
                                .getInstance(ModuleManager::class.java)
                                .forward(MessagesFormatter().format(MessagesFormatterArguments(id, WebUrlConsts.Tab.CONTACTS)))
                    }
                }
            }

            @Provides
            @Singleton
            fun profileModuleLauncher(): ProfileModuleLauncher = object : ProfileModuleLauncher {}

            @Provides
            @Singleton
            fun provideVideoConference(): VideoConferenceProvider =
                    VideoConferenceImplementationProvider()

            @Provides
            @Singleton
            fun provideGson(): Gson {
                // With LOWER_CASE_WITH_UNDERSCORES, a field named userName maps to the JSON key
                // user_name.
                return GsonBuilder()
                        .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()
            }

            @Provides
            @Singleton
            fun provideServiceMessageHandler(): ServiceMessageHandler {
                // Gets NotificationRepository from the global assembly when the handler is first
                // requested, not through a method parameter.
                return ServiceMessageHandlerImpl(
                        BaseApp.getApplication()
                                .assembly
                                .getInstance(NotificationRepository::class.java)
                )
            }

            @Provides
            fun provideAssetLoader() = WebViewAssetLoaderProvider(context)

            @Provides
            fun provideGetDeleteUpdateApkUseCase() =
                    DeleteUpdateApkUseCase(context.externalCacheDir)

            @Provides
            fun baseNetworkFactory(
                    @BaseUrl baseUrl: String,
                    okHttpClient: OkHttpClient,
                    eventBus: AppEventBus
            ): NetworkApiFactory {
                // Builds its own Gson with the same naming policy instead of using the provideGson
                // singleton, so a change to one does not affect the other.
                return BaseNetworkFactory(
                        baseUrl,
                        GsonBuilder()
                                .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .create(),
                        okHttpClient,
                        eventBus
                )
            }

            @Provides
            @Singleton
            @SingleModuleContainer
            fun provideSingleModuleActivity(): Class<out BaseModuleActivity> {
                // Supplies the activity class for @SingleModuleContainer injection points; only
                // the Class object is returned, and no activity is started here.
                return SingleModuleActivity::class.java
            }

            @Provides
            @NetworkProviders
            fun providesInterceptors(): InterceptorProvider = InterceptorProvider { arrayListOf() }

            @Provides
            fun providesUpdateRule(): UpdateRuleProvider {
                // Every check receives UpdateRule.SHOULD_UPDATE, whatever the inputs.
                return UpdateRuleProvider {
                    UpdateRule.SHOULD_UPDATE
                }
            }
        }
    }
}
