/*
 * Asks the user to confirm removing a domain, whose value is put into the message text.
 */
package com.elberex.authorization.dialogs

import android.content.Context
import com.elberex.authorization.R
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.showWithCustomizeButtons
import com.elberex.core.string
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class RemoveDomainDialog(private val domain: String, private val accept: (value: Boolean) -> Unit) : Dialog() {

    /**
     * The result of showWithCustomizeButtons is returned as the dialog. Delete calls accept(true)
     * and cancel calls accept(false). Dismissing the dialog any other way calls neither, so the
     * caller gets no answer then.
     */
    override fun create(context: Context): android.app.Dialog =
            MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.auth_delete_portal_url_title)
                    .setMessage("${context.string(R.string.auth_delete_portal_url_hint, domain)}")
                    .setPositiveButton(R.string.common_delete_content_yes_alert_button){_,_->
                        accept(true)
                    }
                    .setNegativeButton(R.string.common_cancel_button){_,_->
                        accept(false)
                    }
                    .showWithCustomizeButtons(R.color.wrong)

}
