/*
 * Shows a Material alert dialog warning that online use needs a good connection, and lets the user
 * open online, download first or cancel. Each button dismisses the dialog and then calls the
 * single Int callback with one of the three click constants. The size-less overload passes null,
 * which drops the download button. The shown dialog is returned after its title is made multiline.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elberex.core.R
import com.elberex.core.enableMultilineTitle
import com.elberex.core.string
import com.elberex.core.utils.FileSizeUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConnectionStabilityWarningDialog {
    companion object {
        const val ON_OPEN_CLICK = DialogInterface.BUTTON_POSITIVE
        const val ON_DOWNLOAD_CLICK = DialogInterface.BUTTON_NEGATIVE
        const val ON_CANCEL_CLICK = DialogInterface.BUTTON_NEUTRAL

        operator fun invoke(context: Context, onClickListener: (Int) -> Unit) = invoke(context, null, onClickListener)

        operator fun invoke(context: Context, sizeBytes: Long?, onClickListener: (Int) -> Unit): AlertDialog {
            return MaterialAlertDialogBuilder(context)
                .setTitle(R.string.common_to_pass_online_you_need_good_internet_text)
                .setMessage(R.string.common_to_pass_offline_download_material_text)
                .apply {
                    setPositiveButton(R.string.common_open_online_button) { d,_ ->
                        d.dismiss()
                        onClickListener(ON_OPEN_CLICK)
                    }

                    // With a size, the negative button reads the download label, a space and the
                    // readable size from FileSizeUtils, and Cancel moves to the neutral slot.
                    if (sizeBytes != null) {
                        setNegativeButton(string(context, R.string.common_download_first_no_file_size_button) + " " +
                                FileSizeUtils.readableFileSize(sizeBytes)) { d, _ ->
                            d.dismiss()
                            onClickListener(ON_DOWNLOAD_CLICK)
                        }

                        setNeutralButton(string(context, R.string.common_cancel_button)) { d,_ ->
                            d.dismiss()
                            onClickListener(ON_CANCEL_CLICK)
                        }

                    } else {
                        // Without a size, Cancel takes the negative slot but still reports
                        // ON_CANCEL_CLICK, so callers should match on the constant, not on the
                        // button slot.
                        setNegativeButton(string(context, R.string.common_cancel_button)) { d,_ ->
                            d.dismiss()
                            onClickListener(ON_CANCEL_CLICK)
                        }
                    }
                }.show().enableMultilineTitle()

        }
    }
}
