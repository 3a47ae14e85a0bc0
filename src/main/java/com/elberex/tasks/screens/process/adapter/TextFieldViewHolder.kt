/*
 * Drives one form row that shows a field's title, an input box and an error marker, sets up the
 * box from the field's type and reports the typed text back. bind configures the box through
 * getInputFormat, while updateInput and updateError push state in from outside. The focus listener
 * in init schedules a commit through commitInput whenever the box loses focus after having gained
 * it. The posted commitCallback then reads the box's text and calls onTextChanged, and bind
 * cancels any such commit still pending.
 */
package com.elberex.tasks.screens.process.adapter

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Field

class TextFieldViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    private val onTextChanged: (TextFieldViewHolder, String) -> Unit,
    private val onActionClick: (TextFieldViewHolder) -> Unit,
    onCommentCollapseClick: (FieldViewHolder) -> Unit
) : FieldViewHolder(view, timeHandler, onCommentCollapseClick) {
    private val errorView: View = view.findViewById(R.id.field_error)
    private val nameView: TextView = view.findViewById(R.id.title)
    private val inputView: ElberexEditText = view.findViewById(R.id.input)
    /**
     * Kept as a single instance so that bind can remove it from the item view's queue by identity.
     */
    private val commitCallback = Runnable {
        commitText()
    }
    /**
     * Shared by the right-hand action and, for non-editable fields, by taps on the box itself.
     */
    private val listener = View.OnClickListener {
        handleActionClick()
    }

    init {
        // Captured by the focus listener. It is set when the box gains focus, so that only a focus
        // loss following a gain commits, and it is cleared so that repeated losses commit just
        // once.
        var needToCommit = false
        inputView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                needToCommit = true
                // Clears any shown error as soon as the user starts editing.
                updateError(null)
            }
            if (needToCommit && !hasFocus) {
                needToCommit = false
                commitInput()
            }
        }
        inputView.showError()
    }

    private fun commitText() {
        val text = (inputView.getText() ?: "").toString()
        onTextChanged(this, text)
    }

    private fun handleActionClick() {
        // move focus off the input before handling the action
        itemView.requestFocus()
        // If the item view takes focus, the input's focus listener has already run and posted a
        // commit, so onActionClick runs before that commit reaches onTextChanged.
        onActionClick(this)
    }

    fun updateInput(input: Field.Input?) {
        // Chooser inputs show an empty box, File inputs show the file name and Text inputs show
        // their value, while null passes null to setText.
        val text = when (input) {
            is Field.Input.Chooser -> ""
            is Field.Input.File -> input.name
            is Field.Input.Text -> input.value
            null -> null
        }
        inputView.setText(text)
    }

    fun updateError(error: Field.Error?) {
        // Both markers are reset first so that each call fully replaces the previous state; null
        // or any other error leaves both cleared.
        errorView.visibility = View.GONE
        inputView.isActivated = false
        when (error) {
            is Field.Error.IsRequired -> errorView.visibility = View.VISIBLE
            is Field.Error.NotValidInput -> {
                // Flags the box through its activated state rather than through the separate error
                // view.
                inputView.isActivated = true
            }
        }
    }

    fun bind(item: FieldModel) {
        // Drops a commit posted while the row showed an earlier item, since commitText reads
        // whatever text the box holds when it runs.
        itemView.removeCallbacks(commitCallback)
        val format = getInputFormat(item.type)
        nameView.text = formatTitle(item.name, item.isRequired)
        inputView.setError(item.hint)
        inputView.setHint(item.hint)
        inputView.setHint(itemView.context.getString(format.labelResId))
        inputView.setActionRight(listener)
        // A zero resource means no icon, for example a Text field without scan, so the right
        // drawable is cleared.
        if (format.actionDrawableRes != 0) {
            inputView.setDrawableRight(
                ContextCompat.getDrawable(
                    itemView.context,
                    format.actionDrawableRes
                )
            )
        } else {
            inputView.setDrawableRight(null)
        }
        inputView.setInputType(format.inputType)
        inputView.setImeOptions(format.imeOptions)
        // Editable formats accept typing and have no tap handler. The others (Chooser, File and
        // Date) are read-only and route taps to the same action listener as the right icon.
        if (format.editable) {
            inputView.setOnClickListener(null)
            inputView.writeOnly()
        } else {
            inputView.setOnClickListener(listener)
            inputView.readOnly()
        }
    }

    private fun getInputFormat(type: FieldModel.Type): EditTextFormat {
        return when (type) {
            is FieldModel.Type.Chooser -> EditTextFormat(
                false,
                InputType.TYPE_CLASS_TEXT,
                EditorInfo.IME_ACTION_NEXT,
                R.string.common_choose_placeholder,
                R.drawable.ic_dropdown
            )
            is FieldModel.Type.File -> EditTextFormat(
                false,
                0,
                0,
                0,
                0
            )
            is FieldModel.Type.Text -> {
                // Only Text types can carry the scan icon; with scan off this is 0 and bind shows
                // no icon.
                val scanRes = if (type.scan) R.drawable.ic_scan else 0
                when (type.format) {
                    FieldModel.Type.Text.Format.Text -> EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        0,
                        R.string.common_answer_placeholder,
                        scanRes
                    )
                    FieldModel.Type.Text.Format.Number -> EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_NUMBER,
                        EditorInfo.IME_ACTION_NEXT,
                        R.string.common_answer_placeholder,
                        scanRes
                    )
                    FieldModel.Type.Text.Format.Phone -> EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_PHONE,
                        EditorInfo.IME_ACTION_NEXT,
                        R.string.common_phone_placeholder,
                        scanRes
                    )
                    FieldModel.Type.Text.Format.Email -> EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        EditorInfo.IME_ACTION_NEXT,
                        R.string.common_email_placeholder,
                        scanRes
                    )
                    // Dates are not typed in: editable is false, so tapping the box goes to
                    // onActionClick.
                    FieldModel.Type.Text.Format.Date -> EditTextFormat(
                        false,
                        InputType.TYPE_CLASS_DATETIME,
                        EditorInfo.IME_ACTION_NEXT,
                        R.string.common_ddmmyy_placeholder,
                        scanRes
                    )
                }
            }
        }
    }

    /**
     * Posting lets the focus change finish before onTextChanged runs, and keeps the runnable
     * cancellable by bind.
     */
    private fun commitInput() {
        // defer the commit instead of running it right away
        itemView.post(commitCallback)
    }

    /**
     * Per-type settings for the box. A zero in inputType, imeOptions or actionDrawableRes means
     * none, as used for File.
     */
    data class EditTextFormat(
        val editable: Boolean,
        val inputType: Int,
        val imeOptions: Int,
        val labelResId: Int,
        val actionDrawableRes: Int
    )
}
