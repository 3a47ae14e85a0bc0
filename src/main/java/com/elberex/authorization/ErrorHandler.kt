/*
 * Maps the server's numeric error codes of recovery and verification to texts from the app's
 * resources. The texts are read through the injected Context on each call, so they follow its
 * current locale.
 */
package com.elberex.authorization

import android.content.Context
import javax.inject.Inject

/** The texts of the server's error codes of password recovery and verification codes. */
class ErrorHandler @Inject constructor(private val context: Context) {

    /** Null for a code with no text of its own. */
    fun getStringForErrorWithContext(code: Int): String? = when (code) {
        5005 -> context.getString(R.string.auth_recover_code_invalid_5005_error)
        5006 -> context.getString(R.string.auth_recover_code_expired_5006_error)
        5008 -> context.getString(R.string.auth_recover_code_limit_5008_error)
        3002 -> context.getString(R.string.auth_recover_user_not_found_3002_error)
        else -> null
    }
}
