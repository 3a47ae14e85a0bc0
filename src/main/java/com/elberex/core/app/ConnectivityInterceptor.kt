/*
 * An OkHttp interceptor that checks connectivity before each request and fails it early when the
 * device is offline.
 */
package com.elberex.core.app

import android.content.Context
import com.elberex.core.services.NetworkStateManager
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Fails a request at once when the device is offline. The other calls of the client's [dispatcher]
 * fail by themselves: a call cancelled under Retrofit's Rx adapter would never end.
 */
class ConnectivityInterceptor(context: Context, private val dispatcher: Dispatcher) : Interceptor {
    /**
     * Built from the given context when the interceptor is constructed.
     */
    private val networkState = NetworkStateManager(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!networkState.isConnected()) {
            // OkHttp reports an IOException thrown here as the call's failure, so the request
            // never reaches the network and Rx subscribers get an error.
            throw IOException("No network connection")
        }
        return chain.proceed(chain.request())
    }
}
