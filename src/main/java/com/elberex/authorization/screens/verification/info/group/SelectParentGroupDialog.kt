/*
 * Shows a bottom-sheet dialog with one positive button for each item. A button's id is matched
 * back to its item, which is handed to the listener before the dialog closes. The built dialog is
 * stored in a local variable that the click handler reads, so a tap can dismiss the same dialog
 * that create returns.
 */
package com.elberex.authorization.screens.verification.info.group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.dialogs.adapter.DialogButtonAdapter

class SelectParentGroupDialog(
    val items: List<Item>,
    val listener: (Item) -> Unit,
) : Dialog() {

    class Item(val id: Int, val title: String)

    override fun create(context: Context): android.app.Dialog {

        /**
         * Declared before the adapter so that its click lambda can capture it. It is only assigned
         * by the apply after build.
         */
        var dialog: android.app.Dialog? = null

        val buttons = items.map {
            DialogButtonAdapter.Button(it.id, it.title, DialogButtonAdapter.Button.Type.Positive)
        }

        /**
         * If several items share an id, firstOrNull passes the first of them to the listener. A
         * button whose id matches no item neither calls the listener nor dismisses the dialog.
         */
        val buttonsAdapter = DialogButtonAdapter(buttons) { button, _ ->
            items.firstOrNull { it.id == button.id }?.let {
                listener.invoke(it)
                dialog?.dismiss()
            }
        }

        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_quality_chooser, null)
            .apply {
                findViewById<RecyclerView>(R.id.list).adapter = buttonsAdapter
            }


        return CustomBottomSheetDialog.Builder(context)
            .view(view)
            .build()
            .apply { dialog = this }
    }

}
