/*
 * Builds a full-window Dialog holding a bottom sheet with a title, an optional description, a list
 * of toggleable buttons and a confirm action. The Builder collects buttons in call order, numbered
 * by index. build() hands them, together with the selection mode and item listener, to
 * DialogButtonToggleAdapter. The confirm view reports the adapter's selected items to the dialog
 * listener and then dismisses. The sheet starts collapsed with zero peek, so nothing shows until
 * the show listener half-expands it. Cancelability decides whether the dialog can be cancelled,
 * whether the sheet can be hidden, and whether the toolbar close icon and a root tap dismiss it.
 */
package com.elberex.core.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.dialogs.adapter.DialogButtonToggleAdapter
import com.elberex.core.view.ElberexToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The private constructor leaves the nested Builder as the only way to create the dialog.
 */
class ConfirmBottomSheetDialog private constructor() {

    class Builder(
            private val context: Context
    ) {

        private var dialogListener: ((List<DialogButtonToggleAdapter.Button>) -> Unit)? = null
        private var buttonListener: ((DialogButtonToggleAdapter.Button, Int) -> Unit)? = null

        private var title: String? = null
        private var description: String? = null
        private val buttons: MutableList<DialogButtonToggleAdapter.Button> = mutableListOf()

        /**
         * Multi-selection is the default; single() turns it off and multiselect() turns it back
         * on.
         */
        private var multiselect = true
        private var cancelable = true

        fun title(text: String): Builder {
            title = text
            return this
        }

        fun description(text: String): Builder {
            description = text
            return this
        }

        fun button(name: CharSequence, selected: Boolean = false, payload: Any? = null): Builder {
            // The first argument is the list size before adding, so buttons are numbered 0, 1, 2
            // in the order they were added.
            buttons.add(DialogButtonToggleAdapter.Button(buttons.size, name, selected, payload))
            return this
        }

        fun multiselect(): Builder {
            multiselect = true
            return this
        }

        fun single(): Builder {
            multiselect = false
            return this
        }

        fun itemListener(listener: (DialogButtonToggleAdapter.Button, Int) -> Unit): Builder {
            buttonListener = listener
            return this
        }

        fun dialogListener(listener: (List<DialogButtonToggleAdapter.Button>) -> Unit): Builder {
            dialogListener = listener
            return this
        }

        fun cancelable(enabled: Boolean): Builder {
            cancelable = enabled
            return this
        }

        fun build(): Dialog {
            val dialog = Dialog(context, R.style.BaseAlertDialog)
            val dialogView = View.inflate(context, R.layout.dialog_bottom_sheet, null)

            dialog.setContentView(dialogView)
            dialog.setCancelable(cancelable)

            val adapter = DialogButtonToggleAdapter(buttons, multiselect, buttonListener)

            val listView = dialogView.findViewById<RecyclerView>(R.id.dialog_list)

            listView.adapter = adapter
            listView.layoutManager = LinearLayoutManager(context)

            dialogView.findViewById<View>(R.id.dialog_confirm).setOnClickListener {
                // The dialog listener is optional; confirming dismisses the dialog whether or not
                // a listener was set.
                dialogListener?.invoke(adapter.getSelectedItems())
                dialog.dismiss()
            }

            val titleView = dialogView.findViewById<TextView>(R.id.dialog_title)

            // A null or empty title hides the view instead of leaving a blank line.
            if (title.isNullOrEmpty()) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = title
            }

            val descriptionView = dialogView.findViewById<TextView>(R.id.dialog_description)

            // The description view is null-checked, so a layout without it still builds.
            if (descriptionView != null) {
                if (description.isNullOrEmpty()) {
                    descriptionView.visibility = View.GONE
                } else {
                    descriptionView.visibility = View.VISIBLE
                    descriptionView.text = description
                }
            }

            val toolbar = dialogView.findViewById<ElberexToolbar>(R.id.dialog_toolbar)

            if (toolbar != null) {
                // A cancelable dialog closes on a tap on the root layout or on the toolbar's close
                // icon. Otherwise the toolbar and its icon are removed.
                if (cancelable) {
                    dialogView.setOnClickListener { dialog.dismiss() }
                    toolbar.setNavigationOnClickListener { dialog.dismiss() }
                    toolbar.navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_close)
                    toolbar.visibility = View.VISIBLE
                } else {
                    toolbar.navigationIcon = null
                    toolbar.visibility = View.GONE
                }
            }

            val window = dialog.window

            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }

            val behavior = BottomSheetBehavior.from(dialogView.findViewById<View>(R.id.dialog_bottom_sheet))

            // A non-cancelable sheet cannot be dragged to hidden.
            behavior.isHideable = cancelable
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // A zero peek keeps the collapsed sheet out of view until the show listener runs.
            behavior.setPeekHeight(0, false)
            behavior.addBottomSheetCallback(ConfirmBottomSheetCallback(dialog))

            // On show, the sheet moves to half-expanded and the peek becomes half the root height,
            // animated. For example, a root 1601 px tall gets a peek of 800 px, because toInt
            // truncates 800.5.
            dialog.setOnShowListener {
                behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                behavior.setPeekHeight((dialogView.height / 2f).toInt(), true)
            }

            return dialog
        }

        /**
         * Each call builds and shows a new dialog from the current settings.
         */
        fun show() {
            build().show()
        }
    }
}
