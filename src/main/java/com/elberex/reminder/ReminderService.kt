/*
 * A started, unbound service that ends every start at once.
 */
package com.elberex.reminder

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started after each login. The reminders it would schedule belong to modules outside this part
 * of the app, so it has nothing to run and stops at once.
 */
class ReminderService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // stopSelf(startId) ignores stale start ids. START_NOT_STICKY keeps the system from
        // recreating the service after its process is killed.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
