/*
 * Renders the task's answer fields in a RecyclerView, with each row kept as an immutable Field
 * value. Every change (setItems, setInput, updateInput) builds a new list from items and goes
 * through submitList, which records the list in items before ListAdapter diffs it by field id.
 * Review comments are kept apart from the rows and rebind every row when they change. There are
 * two holder types, file fields and all others. Both route taps back here, where rowOf drops a tap
 * unless isEnable is set and the position is valid, then calls the matching constructor callback.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Field
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Review

/**
 * The answer form of a task: a row per field with the user's input, its error and the reviewer's
 * comments on it. Typed text is reported through [onTextChanged]; a choice, date, scan or file
 * field reports a tap on its action. Nothing is reported while [isEnable] is false.
 */
class TaskFieldsAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val onTextChanged: (FieldModel, Field.Input) -> Unit,
    private val onFileClick: (FieldModel, Field.Input.File?) -> Unit,
    private val onDropDownClick: (FieldModel, Field.Input.Chooser?) -> Unit,
    private val onScanClick: (FieldModel) -> Unit,
    private val onDateClick: (FieldModel) -> Unit,
    private val scrollTo: (Int) -> Unit,
) : ListAdapter<Field, FieldViewHolder>(FieldDiff()) {

    /**
     * While false, rowOf returns null, so taps and typed text are dropped silently.
     */
    var isEnable = false

    /** The rows as last set (the shown list follows once its difference is applied). */
    var items: List<Field> = emptyList()
        private set

    val fields: List<Field> get() = items

    /**
     * Kept outside the rows so comments can change without rebuilding the list; each row reads its
     * entry by field id at bind time.
     */
    private var review: Map<Int, Review.FieldReview> = emptyMap()

    override fun submitList(list: List<Field>?) {
        // Recorded before the diff runs, so updateInput and getItemPosition see the newest rows
        // even while the shown list still lags behind.
        items = list.orEmpty()
        super.submitList(list)
    }

    /** Shows [fields] without inputs. */
    fun setItems(fields: List<FieldModel>) {
        // Rows follow each field's order value, not the order the fields arrived in.
        submitList(fields.sortedBy { it.order }.map { Field(it, null, null) })
    }

    /** Puts the inputs (by field id) into the rows; a field missing from [inputs] is left empty. */
    fun setInput(inputs: Map<Int, Field.Input?>) {
        submitList(items.map { it.copy(input = inputs[it.field.id]) })
    }

    /** The reviewer's comments, by field id. */
    fun setReview(review: Map<Int, Review.FieldReview>) {
        this.review = review
        // The row data is unchanged, so a diff would find nothing; every row is rebound to pick up
        // the new comments.
        notifyItemRangeChanged(0, itemCount)
    }

    /** Replaces the input and error of [field]'s row. */
    fun updateInput(field: FieldModel, input: Field.Input?, error: Field.Error?) {
        // Builds a fresh Field for the matching id, so the diff finds unequal contents and rebinds
        // only that row.
        submitList(items.map { if (it.field.id == field.id) Field(field, input, error) else it })
    }

    /** The row of [field], or RecyclerView.NO_POSITION. */
    fun getItemPosition(field: FieldModel): Int =
        items.indexOfFirst { it.field.id == field.id }.takeIf { it >= 0 } ?: RecyclerView.NO_POSITION

    override fun getItemViewType(position: Int): Int =
        if (getItem(position).field.type is FieldModel.Type.File) TYPE_FILE else TYPE_TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // After a comment block collapses, the list scrolls to that row's current position.
        val onCollapse: (FieldViewHolder) -> Unit = { holder -> scrollTo(holder.bindingAdapterPosition) }
        return if (viewType == TYPE_FILE) {
            // A file row passes on the row's input only when it is a file input, and null
            // otherwise.
            FileFieldViewHolder(
                inflater.inflate(R.layout.item_task_field_file, parent, false),
                timeHandler,
                onClick = { holder -> rowOf(holder)?.let { onFileClick(it.field, it.input as? Field.Input.File) } },
                onCommentCollapseClick = onCollapse
            )
        } else {
            TextFieldViewHolder(
                inflater.inflate(R.layout.item_task_field_text, parent, false),
                timeHandler,
                onTextChanged = { holder, text -> onText(holder, text) },
                onActionClick = { holder -> onAction(holder) },
                onCommentCollapseClick = onCollapse
            )
        }
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is TextFieldViewHolder -> {
                holder.bind(item.field)
                holder.updateInput(item.input)
                holder.updateError(item.error)
            }
            is FileFieldViewHolder -> {
                holder.bind(item.field)
                holder.updateInput(item.input as? Field.Input.File)
                holder.updateError(item.error)
            }
        }
        // Used for both holder types; null when the field has no comments.
        holder.updateReview(review[item.field.id])
    }

    /**
     * Yields null when the adapter is disabled or the holder no longer maps to a row, so such
     * callbacks are ignored.
     */
    private fun rowOf(holder: RecyclerView.ViewHolder): Field? =
        holder.bindingAdapterPosition.takeIf { isEnable && it != RecyclerView.NO_POSITION }?.let { getItem(it) }

    /**
     * Only typed fields report text; a changed text replaces the row's input at once (what Send
     * reads), before it is reported.
     */
    private fun onText(holder: TextFieldViewHolder, text: String) {
        val row = rowOf(holder) ?: return
        val type = row.field.type as? FieldModel.Type.Text ?: return
        // Date fields are filled from the picker through onAction, so changes to their text are
        // not reported.
        if (type.format == FieldModel.Type.Text.Format.Date) return
        // Skips text that changes nothing: the stored value again, or an empty text where no input
        // exists yet.
        if ((row.input as? Field.Input.Text)?.value == text || (row.input == null && text.isEmpty())) return
        updateInput(row.field, Field.Input.Text(text), row.error)
        onTextChanged(row.field, Field.Input.Text(text))
    }

    private fun onAction(holder: TextFieldViewHolder) {
        val row = rowOf(holder) ?: return
        // A text field that is neither a date nor scannable does nothing when its action is
        // tapped.
        when (val type = row.field.type) {
            is FieldModel.Type.Chooser -> onDropDownClick(row.field, row.input as? Field.Input.Chooser)
            is FieldModel.Type.Text -> when {
                type.format == FieldModel.Type.Text.Format.Date -> onDateClick(row.field)
                type.scan -> onScanClick(row.field)
            }
            is FieldModel.Type.File -> onFileClick(row.field, row.input as? Field.Input.File)
        }
    }

    private class FieldDiff : DiffUtil.ItemCallback<Field>() {
        override fun areItemsTheSame(oldItem: Field, newItem: Field) = oldItem.field.id == newItem.field.id
        /**
         * Field is a data class, so this compares field, input and error. Error subclasses have no
         * equals, so a new error instance always counts as a change.
         */
        override fun areContentsTheSame(oldItem: Field, newItem: Field) = oldItem == newItem
    }

    private companion object {
        const val TYPE_TEXT = 0
        const val TYPE_FILE = 1
    }
}
