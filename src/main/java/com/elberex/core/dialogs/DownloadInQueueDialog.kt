/*
 * Shows a Material alert dialog for material already in the download queue, with buttons to
 * download it first, not download it, or close. The overloads funnel down: the default resources
 * go to the id overload, the ids are resolved to strings, and the strings go to the builder. Every
 * button dismisses the dialog and passes its own DialogInterface button id, which the three
 * constants name, to the callback.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elberex.core.R
import com.elberex.core.string
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DownloadInQueueDialog {
    companion object {
        const val ON_DOWNLOAD_NOW_CLICK = DialogInterface.BUTTON_POSITIVE
        const val ON_REMOVE_CLICK = DialogInterface.BUTTON_NEGATIVE
        const val ON_CANCEL_CLICK = DialogInterface.BUTTON_NEUTRAL

        /**
         * Only the String overload returns the AlertDialog; the resource-based overloads discard
         * it.
         */
        operator fun invoke(context: Context, onClickListener: (Int) -> Unit) {
            invoke(context, R.string.common_material_in_download_queue_title, R.string
                    .common_material_in_download_queue_hint, onClickListener)
        }

        operator fun invoke(context: Context, title: Int, message: Int, onClickListener: (Int) -> Unit) {
            invoke(context, string(context, title), string(context, message), onClickListener)
        }

        operator fun invoke(context: Context, title: String, message: String,
                            onClickListener: (Int) -> Unit): AlertDialog {
            return MaterialAlertDialogBuilder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.common_download_this_first_button) { d, v ->
                        d.dismiss()
                        // Here v is BUTTON_POSITIVE, equal to ON_DOWNLOAD_NOW_CLICK; the other
                        // buttons map the same way to ON_REMOVE_CLICK and ON_CANCEL_CLICK.
                        onClickListener.invoke(v)
                    }.setNegativeButton(string(context, R.string.common_donot_download_this_material_button)) { d, v ->
                        d.dismiss()
                        onClickListener.invoke(v)
                    }.setNeutralButton(string(context, R.string.common_close_button)) { d, v ->
                        d.dismiss()
                        onClickListener.invoke(v)
                    }.show()
        }
    }
}
