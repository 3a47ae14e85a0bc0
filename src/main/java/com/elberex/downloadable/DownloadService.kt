/*
 * Every bind returns the same binder, kept in a static field, so all clients share one
 * DownloadQueue for the life of the process.
 */
package com.elberex.downloadable

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * The service that keeps the app's downloads going; bound through
 * com.elberex.services.DownloadServiceProvider. One [DownloadQueue] serves the whole process.
 */
class DownloadService : Service() {
    override fun onBind(intent: Intent?): IBinder = binder(this)

    companion object {
        private var binder: DownloadServiceBinder? = null

        // Given the application context, so the queue holds no service or activity.
        fun binder(context: Context): DownloadServiceBinder =
            binder ?: DownloadServiceBinder(DownloadQueue(context.applicationContext)).also { binder = it }
    }
}
