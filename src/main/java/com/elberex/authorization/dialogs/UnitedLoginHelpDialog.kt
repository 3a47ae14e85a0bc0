/*
 * Builds a closable, cancelable bottom sheet from a help layout. Its client text line is the promo
 * string followed by the sales email rendered as a link. Tapping the link opens an email app
 * addressed to that email.
 */
package com.elberex.authorization.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.elberex.authorization.R
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.makeLinkString
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.setDeeplinkText
import com.elberex.core.string

class UnitedLoginHelpDialog(private val emailAppLauncher: EmailAppLauncher) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val view =
                LayoutInflater.from(context).inflate(R.layout.screen_frame_info_united_url, null, false)
        val clientText = context.string(R.string.auth_become_our_client_text)
        val email = context.string(R.string.common_ekvio_sales_team_email_text)
        val ourClientTextView = view.findViewById<TextView>(R.id.our_client_text)
        // FORMAT_OUT_CLIENTS joins the two parts with a space and ends with a period. For example,
        // "Text" and a link "mail" give "Text mail.".
        val formattedText = String.format(
                FORMAT_OUT_CLIENTS,
                clientText,
                email.makeLinkString()
        )

        ourClientTextView.setDeeplinkText(formattedText) {
            emailAppLauncher.start("", true, email)
        }

        return CustomBottomSheetDialog.Builder(context)
                .view(view)
                .closable(true)
                .cancelable(true)
                .build()
    }

    companion object {
        private const val FORMAT_OUT_CLIENTS = "%s %s."
    }

}
