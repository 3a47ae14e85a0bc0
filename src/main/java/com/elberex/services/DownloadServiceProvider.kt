/*
 * getService binds the service through the application context on the first call and returns
 * DownloadService.binder(context) on every call, bound or not.
 */
package com.elberex.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.elberex.downloadable.DownloadService
import com.elberex.downloadable.DownloadServiceBinder

/**
 * Binds [DownloadService] (once, for the life of the app) and hands out its binder at once: the
 * binder serves the process-wide download queue before the binding completes too.
 */
class DownloadServiceProvider(private val context: Context) {

    fun getService(): DownloadServiceBinder {
        if (!bound) {
            // bindService returns false when binding fails, which leaves bound false, so the next
            // call tries again.
            bound = context.applicationContext.bindService(
                Intent(context, DownloadService::class.java),
                connection,
                Context.BIND_AUTO_CREATE,
            )
        }
        return DownloadService.binder(context)
    }

    private companion object {
        /**
         * The flag lives in the companion, so one flag covers every provider; a disconnect clears
         * it, so the next getService binds anew.
         */
        var bound = false

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}

            override fun onServiceDisconnected(name: ComponentName?) {
                bound = false
            }
        }
    }
}
