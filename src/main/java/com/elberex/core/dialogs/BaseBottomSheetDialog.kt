/*
 * Builds a plain Dialog whose content is a bottom-sheet layout. The caller's view goes into the
 * sheet container, a BottomSheetBehavior is taken from that container, and the sheet is expanded
 * once the layout reaches a window. The Builder's chained setters only store values, and build()
 * reads them, so setters called later do not change a dialog already built. The dialog block runs
 * after cancelability is set, and the behavior block runs after the default hideable flag and
 * collapsed state, so both blocks can override those defaults.
 */
package com.elberex.core.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.elberex.core.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BaseBottomSheetDialog {

    class Builder(
            private val context: Context
    ) {

        /**
         * Applied to the sheet behavior after the defaults in build(). A later call to behavior()
         * replaces an earlier block rather than chaining it.
         */
        private var behaviorBlock: (BottomSheetBehavior<View>.() -> Unit)? = null
        private var dialogBlock: (Dialog.() -> Unit)? = null
        private var view: View? = null
        private var fullScreen = false
        private var closable = true

        fun dialog(block: Dialog.() -> Unit): Builder {
            dialogBlock = block
            return this
        }

        fun behavior(block: BottomSheetBehavior<View>.() -> Unit): Builder {
            behaviorBlock = block
            return this
        }

        fun view(view: View): Builder {
            this.view = view
            return this
        }

        fun closable(closable: Boolean): Builder {
            this.closable = closable
            return this
        }

        fun fullscreen(fullScreen: Boolean): Builder {
            this.fullScreen = fullScreen
            return this
        }

        fun build(): Dialog {
            val dialog = Dialog(context, R.style.BaseAlertDialog)
            val dialogView = View.inflate(context, R.layout.dialog_bottom_sheet_base, null)

            val container = dialogView.findViewById<ViewGroup>(R.id.dialog_container)
            if (container != null) {

                view?.let {
                    container.addView(it)
                }

                // Full screen makes the container fill its parent; otherwise it is only as tall as
                // its content.
                container.layoutParams.height = if (fullScreen) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            dialog.setContentView(dialogView)

            val window = dialog.window

            if (window != null) {
                // The window fills the screen with a transparent background, so the sheet layout
                // draws the only visible part.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }

            dialog.setCancelable(closable)

            dialogBlock?.invoke(dialog)

            val behavior = BottomSheetBehavior.from(dialogView.findViewById<View>(R.id.dialog_container))

            // A sheet that is not closable cannot be dragged to the hidden state.
            behavior.isHideable = closable
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            behavior.addBottomSheetCallback(BaseBottomSheetCallback(dialog))

            behaviorBlock?.invoke(behavior)

            // Tapping the root layout hides the sheet only when it is closable. The expansion
            // below applies to every sheet.
            if (closable) dialogView.setOnClickListener { behavior.state = BottomSheetBehavior.STATE_HIDDEN }

            // Expand only once the sheet is attached, so the behavior has been laid out
            if (ViewCompat.isAttachedToWindow(dialogView)) {
                dialogView.post {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            } else {
                // When the view is not attached yet, as before the dialog is shown, the listener
                // removes itself on the first attach so the expansion is posted only once.
                dialogView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        dialogView.removeOnAttachStateChangeListener(this)
                        v.post {
                            behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }

                    override fun onViewDetachedFromWindow(v: View) {

                    }
                })
            }
            return dialog
        }
    }
}
