/*
 * Builds a bottom-sheet dialog where the user picks one complaint reason from a radio-style list,
 * or a free-text option, and sends it through AddComplainUseCase. The Button models are mutable
 * state shared by the adapter and its holders. The adapter writes each model's selected flag on
 * every bind, and the free-text holder's text watcher writes typed text into its model's input. On
 * confirm, the dialog listener checks the free-text entry, reads the adapter's selection and calls
 * the use case. On success it shows a thank-you sheet, runs the caller's callback and dismisses
 * itself.
 */
package com.elberex.complain.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.complain.usecase.AddComplainUseCase
import com.elberex.complain_api.dialog.ComplainContentDialog
import com.elberex.core.R
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onComplete
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import com.elberex.core.hideKeyboard

class ComplainContentDialogImpl(
    private val addComplainUseCase: AddComplainUseCase,
    private val args: ComplainContentDialog.Arguments
) : ComplainContentDialog() {

    override fun create(context: Context): Dialog = CustomBottomSheetDialog.Builder(context).apply {
        // The free-text option uses id -1, which keeps its stable id apart from the preset
        // reasons' ids 0 to 4. Its payload is null, so picking it sends an empty complaint type,
        // and it starts unselected.
        val editable = Button.Editable(
            -1,
            context.getString(R.string.messages_subject_suggest_improvement_text),
            "",
            null,
            false,
            null
        )

        // Each preset reason uses its list index as id and its localized text as both label and
        // payload, so the sent type is the displayed string. Only index 0 starts selected, and the
        // free-text entry is appended last at index 5.
        val buttons = listOf(
            context.getString(R.string.common_ugc_complain_reason_spam_text),
            context.getString(R.string.common_ugc_complain_reason_discriminatory_text),
            context.getString(R.string.common_ugc_complain_reason_violence_text),
            context.getString(R.string.common_ugc_complain_reason_harassment_text),
            context.getString(R.string.common_ugc_complain_reason_false_text)
        ).mapIndexed { index, text -> Button.Checkable(index, text, index == 0, text) }
            .plus(listOf(editable))

        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.frame_dialog_complain_content, null, false)
        val listView: RecyclerView = contentView.findViewById(R.id.list)
        // The click callback does nothing, because the adapter keeps track of the selection
        // itself.
        val adapter = Adapter(buttons) { _, _ -> }

        listView.adapter = adapter
        listView.layoutManager = LinearLayoutManager(context)

        view(contentView)
            .title(context.getString(R.string.common_ugc_complain_reason_title))
            .confirm(context.getString(R.string.common_ugc_complain_send_complaint_button))
            .cancelable(true)
            .closable(true)
            .dismissOnConfirm(false)
            .dialogListener { dialog ->
                if (editable.selected && editable.input.isEmpty()) {
                    // If the free-text option is chosen but empty, the error is shown on that row
                    // by rebinding it, and confirm stops without sending; editable.selected holds
                    // whatever onBindViewHolder last wrote.
                    editable.error = context.getString(R.string.messages_enter_message_error_text)
                    adapter.notifyItemChanged(adapter.items.indexOf(editable))
                    return@dialogListener
                } else if (editable.error != null) {
                    // Once the input is valid or another reason is chosen, any earlier error is
                    // cleared and the row is rebound so the message disappears.
                    editable.error = null
                    adapter.notifyItemChanged(adapter.items.indexOf(editable))
                }

                // If the selection list is empty, confirm ends here without sending.
                val selected = adapter.selectedItems.firstOrNull() ?: return@dialogListener

                contentView.hideKeyboard()

                // For a preset reason this is its label text; for the free-text option the null
                // payload gives an empty string and the comment carries the typed input.
                val type = (selected.payload as? String).orEmpty()
                val comment = (selected as? Button.Editable)?.input.orEmpty()
                addComplainUseCase(
                    AddComplainUseCase.Arguments(
                        args.entityType,
                        args.entityId,
                        args.commentType,
                        args.commentId,
                        type,
                        comment
                    )
                )
                    .onSuccess {
                        val innerContentView = LayoutInflater.from(context)
                            .inflate(R.layout.item_dialog_complain_thanks, null, false)

                        CustomBottomSheetDialog.Builder(context)
                            .cancelable(true)
                            .closable(true)
                            .title(context.getString(R.string.common_ugc_complain_sent_complaint_text))
                            .view(innerContentView)
                            .confirm(context.getString(R.string.common_good_text))
                            .show()

                        // The caller's callback runs only after a successful send, then the
                        // original sheet is closed by hand because dismissOnConfirm is false.
                        args.callback()
                        dialog.dismiss()
                    }
                    .onComplete { contentView.hideKeyboard() }
            }
    }.build()

    /**
     * A sealed base lets the adapter hand either holder kind the same Button and leave each holder
     * to interpret it.
     */
    private sealed class ButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: Button)
    }

    private class CheckableButtonHolder(
        view: View,
        listener: (Int) -> Unit
    ) : ButtonHolder(view) {
        private val textView: RadioButton = view.findViewById(R.id.title)

        init {
            // The position is read at click time, so a recycled holder reports the row it is
            // currently bound to.
            textView.setOnClickListener { listener(absoluteAdapterPosition) }
        }

        override fun bind(item: Button) {
            textView.text = item.text
            textView.isChecked = item.selected
        }
    }

    private class EditTextButtonHolder(
        view: View,
        listener: (Int) -> Unit
    ) : ButtonHolder(view) {
        private val textView: RadioButton = view.findViewById(R.id.title)
        private val inputView: ElberexEditText = view.findViewById(R.id.edit)
        /**
         * One watcher per holder is pointed at a new model on each bind, so typing always updates
         * the model shown in that row.
         */
        private val inputListener: InputListener = InputListener()

        init {
            textView.setOnClickListener { listener(absoluteAdapterPosition) }
            inputView.addTextChangedListener(inputListener)
            inputView.setMaxLength(250)
        }

        override fun bind(item: Button) {
            if (item !is Button.Editable) return

            // The model is set before setText, because setText fires onTextChanged, which then
            // copies the same text into the newly bound model rather than the previous one.
            inputListener.item = item
            textView.text = item.text
            textView.isChecked = item.selected
            inputView.setText(item.input)
            // Places the cursor after the restored text.
            inputView.setSelection(item.input.length)
            inputView.isActivated = item.error != null
            if (item.error != null) {
                inputView.setError(item.error)
                inputView.showError()
            } else {
                inputView.hideError()
            }
            // The text field is shown only while its radio option is selected.
            inputView.isVisible = item.selected
        }

        private class InputListener : TextWatcher {
            var item: Button.Editable? = null

            override fun afterTextChanged(s: Editable?) {
                // no op
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit copies the full text into the model, which is where the confirm
                // listener reads the comment from.
                item?.input = s.toString()
            }
        }
    }

    private class Adapter(
        val items: List<Button>,
        val onClickListener: ((Button, Int) -> Unit)? = null
    ) : RecyclerView.Adapter<ButtonHolder>() {
        /**
         * Holds the positions of selected rows; setSelected leaves exactly one entry after each
         * tap.
         */
        private val selectedPositions: MutableList<Int> = mutableListOf()

        init {
            // Stable ids come from each Button's id, so the free-text row has id -1L and presets
            // have 0L to 4L.
            setHasStableIds(true)

            // Seeds the selection from the models' initial flags; with the list built in create
            // this gives [0].
            items.forEachIndexed { index, button ->
                if (button.selected) {
                    selectedPositions += index
                }
            }
        }

        val selectedItems: List<Button>
            get() = selectedPositions.map(items::get)

        override fun getItemId(position: Int): Long = items[position].id.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder = when (viewType) {
            TypeCheckButton -> CheckableButtonHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_radiobutton, parent, false)
            ) { position ->
                setSelected(position)
                onClickListener?.let { it(items[position], position) }
            }
            TypeEditTextButton -> EditTextButtonHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_radiobutton_comment, parent, false)
            ) { position ->
                setSelected(position)
                onClickListener?.let { it(items[position], position) }
            }
            else -> super.createViewHolder(parent, viewType) as ButtonHolder
        }

        override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
            // Each bind writes the adapter's selection back into the model, keeping selected in
            // step for the holders and the confirm listener.
            items[position].selected = position in selectedPositions
            holder.bind(items[position])
        }

        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is Button.Checkable -> TypeCheckButton
            is Button.Editable -> TypeEditTextButton
        }

        override fun getItemCount(): Int = items.size

        /**
         * The previous positions are copied and cleared, and each is rebound so its radio
         * unchecks; the tapped row then becomes the only selection. For example, with selection
         * [0] and a tap on 5, row 0 is rebound, the list becomes [5], and row 5 is rebound with
         * its text field visible.
         */
        fun setSelected(position: Int) {
            selectedPositions.toList()
                .also { selectedPositions.clear() }
                .forEach { notifyItemChanged(it) }

            if (selectedPositions.contains(position)) {
                selectedPositions -= position
            } else {
                selectedPositions += position
            }

            notifyItemChanged(position)
        }

        companion object {
            /**
             * These view type values are returned by getItemViewType and select the holder in
             * onCreateViewHolder.
             */
            const val TypeCheckButton = 0
            const val TypeEditTextButton = 1
        }
    }

    /**
     * The private constructor limits Button to the two nested subclasses, which lets the when in
     * getItemViewType cover every case.
     */
    sealed class Button private constructor(
        val id: Int,
        val text: CharSequence,
        var selected: Boolean,
        val payload: Any?
    ) {
        class Checkable(
            id: Int,
            text: String,
            selected: Boolean,
            payload: Any?
        ) : Button(id, text, selected, payload)

        /**
         * Adds mutable input and error fields that the holder and the confirm listener read and
         * write while the dialog is open.
         */
        class Editable(
            id: Int,
            text: String,
            var input: String,
            var error: String?,
            selected: Boolean,
            payload: Any?
        ) : Button(id, text, selected, payload)
    }
}
