package com.elberex.core.services

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AndroidAppEventBus
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.ElberexAuthenticator
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.api.OkHttpService
import com.elberex.core.services.network.retrofit.BaseNetworkFactory
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.feather.Provides
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.stubserver.StubServer
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import java.io.File
import javax.inject.Singleton

/**
 * The net tests' application: the app's network bindings (as ApplicationDependenciesProvider and
 * ElberexApp make them) over the server stand-in, started on a free loopback port.
 */
class NetTestApp : BaseApp() {
    val server = StubServer(File("stubs/server/example-data.json"), port = 0)

    override fun onCreate() {
        super.onCreate()
        val baseUrl = server.start() + "/v1/"
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides @Singleton fun context(): Context = this@NetTestApp
            @Provides @AppContext fun appContext(): Context = this@NetTestApp
            @Provides @Singleton fun eventBus(context: Context): AppEventBus = AndroidAppEventBus(context)
            @Provides @AppVersion fun version(): String = "11.5.0"
            @Provides @BaseUrl fun baseUrl(): String = baseUrl
            @Provides @Singleton fun companyIdProvider() = CompanyIdProvider()
            @Provides @Singleton fun ssl(service: OkHttpService): SslConfiguration = service.initCustomCertificate()
            @Provides @Singleton fun client(service: OkHttpService, manager: ConfigurationManager): OkHttpClient =
                service.buildOkClient(manager.configuration.getApiTimeout() ?: 30)
            @Provides @Singleton fun authenticator(interactor: AuthInteractor, storage: AuthStorage): Authenticator =
                ElberexAuthenticator(interactor, storage)
            @Provides fun factory(@BaseUrl url: String, client: OkHttpClient, bus: AppEventBus): NetworkApiFactory =
                BaseNetworkFactory(url, GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create(), client, bus)
        })
    }

    override fun onTerminate() {
        server.stop()
        super.onTerminate()
    }
}
