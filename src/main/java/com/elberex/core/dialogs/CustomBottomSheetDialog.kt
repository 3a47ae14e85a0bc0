/*
 * Builds a full-window dialog whose content slides up as a bottom sheet, configured through a
 * fluent Builder. The setters only record fields. build() inflates the layout, adds the supplied
 * view, shows or hides the confirm button and toolbar from those fields, and wires
 * BottomSheetBehavior so that hiding the sheet dismisses the dialog. The sheet's final state and
 * peek height are applied only when the dialog is shown. show() is build() followed by
 * Dialog.show().
 */
package com.elberex.core.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.elberex.core.R
import com.elberex.core.view.ElberexToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN

/**
 * Кастомный bottom sheet диалог.
 */
class CustomBottomSheetDialog private constructor() {
    /**
     * Обрабатывает построение диалога.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var confirmText: String? = null
        /**
         * Only confirm() sets this, so confirm() with no text still shows the button with its
         * label from the layout.
         */
        private var withConfirm: Boolean = false
        private var dialogListener: ((dialog: Dialog) -> Unit)? = null
        /**
         * Read only in the confirm click handler, after dialogListener has run.
         */
        private var dismissOnConfirm: Boolean = true
        /**
         * One flag drives three things: setCancelable, the tap on the root view and whether the
         * sheet can be dragged into the hidden state.
         */
        private var cancelable: Boolean = true
        private var closable: Boolean = true
        private var view: View? = null
        private var expand: Boolean = false

        /**
         * Устанавливает заголовок диалога.
         */
        fun title(text: String) = apply { this.title = text }

        /**
         * Устанавливает показ кнопки подтверждения.
         */
        fun confirm(text: String? = null) = apply {
            this.confirmText = text
            withConfirm = true
        }

        /**
         * Устанавливает слушатель на нажатие кнопки подтверждения.
         */
        fun dialogListener(listener: (d: Dialog) -> Unit) = apply { this.dialogListener = listener }

        /**
         * Устанавливает закрывать ли диалог по клику на кнопку подтверждения.
         */
        fun dismissOnConfirm(dismiss: Boolean) = apply { dismissOnConfirm = dismiss }

        /**
         * Устанавливает возможность закрывать диалог при взаимодействии с ним.
         */
        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /**
         * Устанавливает возможность закрывать диалог кнопкой закрытия в тулбаре.
         */
        fun closable(closable: Boolean) = apply { this.closable = closable }

        /**
         * Устанавливает содержимое диалога.
         */
        fun view(view: View) = apply { this.view = view }

        /**
         * Устанавливает на полный экран по открытию.
         */
        fun expand(value: Boolean) = apply { expand = value }

        /**
         * Построение диалога.
         */
        fun build(): Dialog {
            val dialog = Dialog(context, R.style.BaseAlertDialog)
            val view = View.inflate(context, R.layout.dialog_bottom_sheet_custom, null)
            dialog.apply {
                setContentView(view)
                setCancelable(cancelable)
                if (cancelable) {
                    // The window is stretched to match_parent below, so a tap that reaches the
                    // root view around the sheet closes the dialog.
                    view.setOnClickListener { dialog.dismiss() }
                }
            }

            view.findViewById<ViewGroup>(R.id.dialog_container)?.apply {
                // A null content view leaves the container empty.
                this@Builder.view?.let(::addView)
            }

            view.findViewById<TextView>(R.id.dialog_confirm)?.apply {
                when {
                    withConfirm -> {
                        isVisible = true
                        confirmText?.let { text = it }
                        setOnClickListener {
                            dialogListener?.invoke(dialog)
                            if (dismissOnConfirm) dialog.dismiss()
                        }
                    }
                    else -> isVisible = false
                }
            }

            view.findViewById<ElberexToolbar>(R.id.dialog_toolbar)?.apply {
                when {
                    // The toolbar is hidden only when there is neither a title nor a close button;
                    // a closable dialog without a title still shows the toolbar with a null title.
                    this@Builder.title == null && !closable -> isVisible = false
                    else -> {
                        isVisible = true
                        title = this@Builder.title
                        if (closable) {
                            setNavigationOnClickListener { dialog.dismiss() }
                            navigationIcon = ContextCompat.getDrawable(this@Builder.context, R.drawable.ic_close)
                        } else {
                            navigationIcon = null
                        }
                    }
                }
            }

            dialog.window?.apply {
                setLayout(MATCH_PARENT, MATCH_PARENT)
                // A transparent window background lets only the layout's own drawing show.
                setBackgroundDrawableResource(android.R.color.transparent)
            }

            BottomSheetBehavior.from(view.findViewById<View>(R.id.dialog_bottom_sheet))
                .apply {
                    // When not cancelable, the sheet cannot be dragged to STATE_HIDDEN, so the
                    // dismiss callback below cannot fire from a swipe; collapsed with peek 0 keeps
                    // the sheet out of view until the show listener sets its real state.
                    isHideable = cancelable
                    state = STATE_COLLAPSED
                    setPeekHeight(0, false)
                }.run {
                    // Закрывает диалог, когда лист скрыт.
                    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            if (newState == STATE_HIDDEN) dialog.dismiss()
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })
                    // The peek height comes from the root view's height at show time; for example,
                    // a 1600 px root gives peek 1600 and expanded state with expand set, otherwise
                    // half-expanded with peek 800.
                    dialog.setOnShowListener {
                        when {
                            expand -> {
                                state = STATE_EXPANDED
                                setPeekHeight(view.height, true)
                            }
                            else -> {
                                state = STATE_HALF_EXPANDED
                                setPeekHeight((view.height / 2f).toInt(), true)
                            }
                        }
                    }
                }

            return dialog
        }

        /**
         * Строит и показывает диалог.
         */
        fun show() {
            build().show()
        }
    }
}
