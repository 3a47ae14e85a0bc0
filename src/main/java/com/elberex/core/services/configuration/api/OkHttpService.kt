/*
 * Builds the app's OkHttp clients and the certificate setup they rely on. buildOkClient starts
 * from prepareOkHttpBuilder, then adds the header interceptors and the injected Authenticator.
 * prepareOkHttpBuilder applies the injected SslConfiguration, one shared timeout, a bounded
 * Dispatcher and a connectivity network interceptor. initCustomCertificate loads each file under
 * the certs asset folder into an SslCertificateAuthority and installs the resulting SSL context as
 * the default for HttpsURLConnection.
 */
package com.elberex.core.services.configuration.api

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.app.ConnectivityInterceptor
import com.elberex.core.app.LocaleManager
import com.elberex.core.di.HeadersInterceptorProvider
import com.elberex.core.lazyInject
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.ssl.SslCertificateAuthority
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.utils.UserAgentProvider
import okhttp3.Authenticator
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection

@Singleton
class OkHttpService {

    private val authStorage by lazyInject<AuthStorage>()

    private val authenticator by lazyInject<Authenticator>()

    private val userAgentProvider by lazyInject<UserAgentProvider>()

    private val context by lazyInject<Context>()

    private val sslConfiguration by lazyInject<SslConfiguration>()

    fun buildOkClient(apiTimeout: Int): OkHttpClient {
        // The header interceptors get the stored auth data, the current user agent string and the
        // LocaleManager taken from the application's assembly. Each returned interceptor is added
        // as an application interceptor, so it runs before the network interceptor set in
        // prepareOkHttpBuilder.
        val interceptors = HeadersInterceptorProvider(
            authStorage,
            userAgentProvider
                .userAgent,
            BaseApp.getApplication().assembly.getInstance(
                LocaleManager::class.java
            )
        ).get()
        val builder = prepareOkHttpBuilder(apiTimeout)
        interceptors.forEach { builder.addInterceptor(it) }
        builder.authenticator(authenticator)
        return builder.build()
    }

    private fun prepareOkHttpBuilder(timeout: Int): OkHttpClient.Builder {
        val builder = OkHttpClient().newBuilder()

        val sslSocketFactory = sslConfiguration.sslContext.socketFactory
        val trustManager = sslConfiguration.trustManager
        builder.sslSocketFactory(sslSocketFactory, trustManager)

        builder.apply {
            // One value in seconds applies to all three phases, so an apiTimeout of 30 allows 30 s
            // to connect, 30 s per write and 30 s per read.
            connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
            writeTimeout(timeout.toLong(), TimeUnit.SECONDS)
            readTimeout(timeout.toLong(), TimeUnit.SECONDS)
        }

        // OkHttp queues asynchronous calls beyond 10 in flight overall or 5 to one host. The same
        // dispatcher is handed to ConnectivityInterceptor.
        val dispathcer = Dispatcher()
        dispathcer.maxRequests = 10
        dispathcer.maxRequestsPerHost = 5
        builder.dispatcher(dispathcer)
        builder.addNetworkInterceptor(ConnectivityInterceptor(context, dispathcer))

        return builder
    }

    fun initCustomCertificate(): SslConfiguration {
        val builder = SslCertificateAuthority()
        var list: Array<String>? = null

        try {
            list = context.resources.assets.list("certs")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (list != null && list.isNotEmpty()) {
            for (name in list) {
                var inputStream: InputStream? = null
                try {
                    inputStream = context.resources.assets.open("certs/$name")
                    // The key is the text between the first and last dot, so ca.example.pem gives
                    // example.
                    val key = name.substring(name.indexOf(".") + 1, name.lastIndexOf("."))
                    builder.addCustomCertificate(inputStream!!, key)
                    inputStream.close()

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // The default socket factory is set only when build produced an SSL context. It applies
        // process-wide to HttpsURLConnection, not to the OkHttp clients built above.
        return builder.build().apply {
            sslContext?.run {
                HttpsURLConnection.setDefaultSSLSocketFactory(
                    this.socketFactory
                )
            }
        }
    }
}
