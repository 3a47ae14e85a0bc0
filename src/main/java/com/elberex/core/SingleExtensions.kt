/*
 * Gates an Rx Single on the network state taken from the app's injector.
 */
package com.elberex.core

import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.NetworkStateProvider
import io.reactivex.Single

/** This request, run only while the device is online; offline it fails with the no-connection error (code 50001). */
fun <T> Single<T>.online(): Single<T> = Single.defer {
    // defer runs this check at each subscription rather than when online() is called, so a retried
    // or resubscribed request checks the connection again.
    if (BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java).isConnected) this
    else Single.error(CodeException(NO_CONNECTION))
}

private const val NO_CONNECTION = 50001
