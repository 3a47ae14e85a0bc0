package com.elberex.core.services

import android.content.Context
import android.net.ConnectivityManager
import com.elberex.core.services.network.NetworkStateProvider

/** Whether the device has a connected network now, as the system's ConnectivityManager tells. */
class NetworkStateManager(private val context: Context) : NetworkStateProvider {

    @Suppress("DEPRECATION")
    override fun isConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
