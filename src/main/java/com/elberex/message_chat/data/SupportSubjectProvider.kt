/*
 * Returns the six support-message subjects as localized strings read from resources on each call.
 * The order of the array entries is fixed by this method.
 */
package com.elberex.message_chat.data

import android.content.Context
import com.elberex.message_chat.R
import javax.inject.Inject

class SupportSubjectProvider @Inject constructor(private val context: Context) {

    fun get() = arrayOf(
        context.getString(R.string.messages_subject_support_text),
        context.getString(R.string.messages_subject_other_text),
        context.getString(R.string.messages_subject_report_bug_text),
        context.getString(R.string.messages_subject_new_feature_text),
        context.getString(R.string.messages_subject_delete_account_text),
        context.getString(R.string.messages_subject_suggest_improvement_text)
    )

}
