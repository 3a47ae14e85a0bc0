/*
 * Builds a bottom-sheet dialog that asks whether to delete all content, shows the size in its
 * delete button, and reports the answer through confirm. A button click records the button's id
 * and dismisses the sheet. The dismiss listener then calls confirm with true only when the delete
 * button was pressed, so cancelling or closing the sheet any other way reports false.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.utils.FileSizeUtils

class RemoveAllContentDialog(
    private val sizeBytes: Long,
    private val confirm: (remove: Boolean) -> Unit
): Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // Set once the dialog is built; the button listener closes the dialog through it
        var dismiss: (() -> Unit)? = null
        // Stays null when the sheet is dismissed without a button press, which is allowed because
        // it is cancelable; the dismiss listener treats null as not deleting.
        var buttonId: Int? = null
        val builder: CustomBottomSheetDialog.Builder = CustomBottomSheetDialog.Builder(context)

        val sizeString = FileSizeUtils.readableFileSizeAdvertised(sizeBytes)
        val adapter: DialogButtonAdapter = DialogButtonAdapter(listOf(
            DialogButtonAdapter.Button(
                ButtonDelete,
                context.getString(R.string.common_delete_s_button, "($sizeString)"),
                DialogButtonAdapter.Button.Type.Negative
            ),
            DialogButtonAdapter.Button(
                ButtonCancel,
                context.getString(R.string.common_cancel_button),
                DialogButtonAdapter.Button.Type.Positive
            )
        )) { button, _ ->
            buttonId = button.id
            // dismiss is assigned only after the dialog is built, and confirm is called from the
            // dismiss listener rather than here.
            dismiss?.invoke()
        }

        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_bottom_sheet_question,
            null
        )
        val titleView = view.findViewById<TextView>(R.id.title)
        val contentView = view.findViewById<TextView>(R.id.subtitle)
        val buttonsList = view.findViewById<RecyclerView>(R.id.list)

        titleView.setText(R.string.profile_setting_language_third_screen_content_text)
        contentView.setText(R.string.change_language_content_delete_request_text)
        buttonsList.layoutManager = LinearLayoutManager(context)
        buttonsList.adapter = adapter

        builder.view(view)
        builder.closable(false)
        builder.cancelable(true)
        val dialog = builder.build()
        dismiss = dialog::dismiss

        dialog.setOnDismissListener {
            // Delete sets buttonId to 1, so this passes true; Cancel sets 2 and a plain dismissal
            // leaves null, so both pass false.
            confirm(buttonId == ButtonDelete)
        }

        return dialog
    }

    companion object {
        /**
         * Compared against button.id in the dismiss listener, so the two ids must stay distinct.
         */
        const val ButtonDelete: Int = 1
        const val ButtonCancel: Int = 2
    }
}
