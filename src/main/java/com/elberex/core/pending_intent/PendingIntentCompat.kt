/*
 * Wraps PendingIntent.getActivity so that every activity PendingIntent built here has
 * FLAG_IMMUTABLE added on API 23 and up, while the caller's own flags are kept.
 */
package com.elberex.core.pending_intent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * PendingIntent factories that add FLAG_IMMUTABLE where the platform has it (Android 6+; Android
 * 12 refuses a PendingIntent that states no mutability).
 */
object PendingIntentCompat {
    fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, immutable(flags))

    /**
     * Below API 23 the flags pass through unchanged. On newer devices FLAG_UPDATE_CURRENT becomes
     * FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE.
     */
    private fun immutable(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
