/*
 * Builds a bottom-sheet confirmation for deleting a named task. A question layout shows the name
 * as its title and a fixed subtitle, and a two-button list lets the user confirm or cancel.
 * Pressing Delete calls onDeleteClick(true), then either button dismisses the sheet. Cancel never
 * reaches the callback, and neither does dismissing the sheet by other means, because the callback
 * is wired only into the button handler.
 */
package com.elberex.tasks.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.visible

class DeleteTaskDialog(
        private val name: String,
        private val onDeleteClick: (delete: Boolean) -> Unit
) : Dialog() {

    companion object {
        /**
         * The click handler compares these ids to tell Delete from Cancel, so they must stay
         * distinct.
         */
        const val ButtonDelete = 1
        const val ButtonCancel = 2
    }


    override fun create(context: Context): android.app.Dialog {
        // It is declared before the adapter so the adapter's click lambda can capture it. It gets
        // a value only at the end, once the dialog exists, which lets the lambda dismiss the very
        // dialog it belongs to.
        var dismissListener: (() -> Unit)? = null

        val builder = com.elberex.core.dialogs.CustomBottomSheetDialog.Builder(context)

        val adapter = DialogButtonAdapter(
                listOf(
                        DialogButtonAdapter.Button(ButtonDelete, context.getString(R.string.common_delete_button), DialogButtonAdapter.Button.Type.Negative),
                        DialogButtonAdapter.Button(ButtonCancel, context.getString(R.string.common_cancel_button), DialogButtonAdapter.Button.Type.Positive)
                )
        ) { button, _ ->
            if (button.id == ButtonDelete) {
                onDeleteClick(true)
            }

            dismissListener?.invoke()
        }

        // The layout is inflated with a null root, so its root layout params are not applied here,
        // and the builder receives the bare view.
        val content = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_question, null)

        val title = content.findViewById<TextView>(R.id.title)
        val subtitle = content.findViewById<TextView>(R.id.subtitle)
        val list = content.findViewById<RecyclerView>(R.id.list)

        title.text = name
        subtitle.text = context.getString(com.elberex.tasks.R.string.tasks_downloaded_delete_dialogue)

        subtitle.visible()

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        builder.view(content)
        builder.closable(false)
        builder.cancelable(true)

        // apply runs on the built dialog, so the captured listener closes this instance.
        return builder.build().apply {
            dismissListener = { dismiss() }
        }
    }
}
