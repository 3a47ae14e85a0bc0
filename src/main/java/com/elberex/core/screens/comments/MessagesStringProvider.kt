package com.elberex.core.screens.comments

import android.content.Context
import com.elberex.R
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/** Texts of the messages and comments screens. */
class MessagesStringProvider @Inject constructor(@AppContext private val context: Context) {
    /** What the user is told when the server refused a request with [code]. */
    fun getErrorText(code: Int): String = context.getString(R.string.messages_server_error_text, code)
}
