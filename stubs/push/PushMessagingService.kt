// Stand-in of the device's push messaging service (Firebase or Huawei push, which can't be had
// here): the service the system hands each push message to. It passes the message on to the app's
// ServiceMessageHandler, as the push SDK's messaging service does.
package com.elberex.stubpush

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.elberex.core.app.BaseApp
import com.elberex.core.services.ServiceMessageHandler

/**
 * Takes a push message as the system delivers it: an intent of [ACTION_MESSAGE] whose string
 * extras are the message's data fields as the server sent them, and [EXTRA_SENT_TIME] the time it
 * was sent (milliseconds).
 */
class PushMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.takeIf { it.action == ACTION_MESSAGE }?.extras
        if (extras != null) {
            val data = extras.keySet().filter { it != EXTRA_SENT_TIME }.associateWith { extras.getString(it).orEmpty() }
            // onStartCommand runs on the main thread, so the handler does too, whereas Firebase's
            // messaging service delivers messages on a background thread.
            BaseApp.getApplication().assembly.getInstance(ServiceMessageHandler::class.java)
                .onMessageReceived(extras.getLong(EXTRA_SENT_TIME, System.currentTimeMillis()), data)
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_MESSAGE = "com.elberex.push.MESSAGE"
        const val EXTRA_SENT_TIME = "com.elberex.push.SENT_TIME"
    }
}
