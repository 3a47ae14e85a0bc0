/*
 * Shows a bottom sheet where the user picks one of three review outcomes and types a comment, then
 * reports the result when the sheet is dismissed. The private Adapter lays out a title row, one
 * button row per Item and a comment row last. A button click moves the single selection and calls
 * back into create(), which enables the confirm button only while something is selected. On
 * dismiss, the selected Item and the current comment become a State, passed to listener together
 * with whether the builder's dialog listener ran.
 */
package com.elberex.myteam.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.getRoot
import com.elberex.core.hideKeyboard
import com.elberex.myteam.R

/**
 * lastSelectedState, when not null, preselects its outcome and prefills its comment the next time
 * the dialog is built.
 */
class TaskAcceptDialog(
        private var lastSelectedState: State?,
        val listener: (State, Boolean) -> Unit
) : Dialog() {

    override fun create(
            context: Context
    ): android.app.Dialog {
        val content = LayoutInflater
                .from(context)
                .inflate(R.layout.dialog_task_review, null, false)
        // Assigned once the dialog is built; keeps the remembered selection in step with the list
        var updateConfirm: ((Adapter.Item?) -> Unit)? = null
        val list = content.findViewById<RecyclerView>(R.id.list)
        // Button clicks go through updateConfirm, which is assigned in the also block below before
        // the sheet is returned, so user clicks reach it.
        val adapter = Adapter(
                items = listOf(
                        Adapter.Item.Improve,
                        Adapter.Item.Success,
                        Adapter.Item.Failed
                ),
                listener = {
                    updateConfirm?.invoke(it)
                }
        )
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)
        // The comment is restored for every state, but State.None maps to null, so it leaves no
        // row selected.
        lastSelectedState?.let { state ->
            adapter.comment = state.comment
            when (state) {
                is State.None -> null
                is State.Failed -> Adapter.Item.Failed
                is State.Improve -> Adapter.Item.Improve
                is State.Success -> Adapter.Item.Success
            }?.let {
                adapter.setSelectedItem(it)
            }
        }
        // Captured by the dialog-listener lambda and read in the dismiss listener, so it stays
        // false if the sheet is closed without that listener running.
        var confirm = false
        return CustomBottomSheetDialog.Builder(context)
                .view(content)
                .confirm()
                .closable(true)
                .cancelable(true)
                .dialogListener { confirm = true }
                .expand(true)
                .build()
                .also {
                    // Starts from the adapter's restored selection, or null, and is then replaced
                    // on each button click through updateConfirm.
                    var selectedItem = adapter.selectedItem
                    // Safe calls are used because this lookup may return null.
                    val confirmButton = it.findViewById<View>(R.id.dialog_confirm)
                    updateConfirm = { item ->
                        selectedItem = item
                        confirmButton?.isEnabled = item != null
                    }
                    // Runs once up front so the confirm button starts disabled when no outcome was
                    // restored.
                    updateConfirm?.invoke(selectedItem)
                    // The comment is read from the adapter at dismiss time, so it carries the last
                    // text typed, even when no outcome is selected.
                    it.setOnDismissListener { _ ->
                        hideKeyboard(it.getRoot())
                        val selectedState = when (
                            selectedItem
                        ) {
                            Adapter.Item.Improve -> State.Improve(adapter.comment)
                            Adapter.Item.Failed -> State.Failed(adapter.comment)
                            Adapter.Item.Success -> State.Success(adapter.comment)
                            null -> State.None(adapter.comment)
                        }
                        listener.invoke(selectedState, confirm)
                    }
                }
    }

    /**
     * Each subclass pairs an outcome with the comment text, and None means a comment with no
     * outcome chosen.
     */
    sealed class State(
            val comment: String
    ) {
        class Improve(
                comment: String
        ) : State(comment = comment)

        class Failed(
                comment: String
        ) : State(comment = comment)

        class Success(
                comment: String
        ) : State(comment = comment)

        class None(
                comment: String
        ) : State(comment = comment)
    }

    /**
     * Positions are laid out as 0 for the title, 1 through items.size for the buttons in list
     * order, and the comment last.
     */
    private class Adapter(
            val items: List<Item>,
            val listener: (Item?) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val titleIndex = 0
        private val itemsIndex = 1
        /**
         * With three items this is 2 + 1 + 1 = 4, which matches getItemCount() = 5 for positions
         * 0..4.
         */
        private val commentIndex = items.lastIndex + itemsIndex + 1
        private var commentValue = ""
        /**
         * -1 means nothing is selected, and getItem(-1) looks up index -2, which gives null.
         */
        private var selectedAdapterPosition: Int = -1
        /**
         * The setter rebinds the comment row so it shows new text, while typing writes
         * commentValue directly and so does not trigger a rebind.
         */
        var comment: String
            get() = commentValue
            set(value) {
                commentValue = value
                notifyItemChanged(commentIndex)
            }

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (
                viewType
            ) {
                TypeTitle -> inflater
                        .inflate(
                                R.layout.item_dialog_task_review_title,
                                parent,
                                false
                        )
                        .let { view ->
                            TitleHolder(
                                    view = view
                            )
                        }
                // The clicked row's current position is used both to move the highlight and to
                // look up which Item is reported to the dialog.
                TypeButton -> inflater
                        .inflate(
                                R.layout.item_dialog_task_review_option,
                                parent,
                                false
                        )
                        .let { view ->
                            ButtonHolder(
                                    view = view,
                                    holderListener = { holder ->
                                        setSelectedPosition(
                                                adapterPosition = holder.absoluteAdapterPosition
                                        )
                                        listener.invoke(
                                                getItem(
                                                        adapterPosition = holder.absoluteAdapterPosition
                                                )
                                        )
                                    }
                            )
                        }
                TypeComment -> inflater
                        .inflate(
                                R.layout.item_dialog_task_review_comment,
                                parent,
                                false
                        )
                        .let { view ->
                            CommentHolder(
                                    view = view,
                                    listener = { _, value ->
                                        commentValue = value
                                    }
                            )
                        }
                else -> error("unknown view type")
            }
        }

        /**
         * TitleHolder has nothing to bind, and getItem returns null only for positions outside the
         * button range.
         */
        override fun onBindViewHolder(
                holder: RecyclerView.ViewHolder,
                position: Int
        ) {
            when (
                holder
            ) {
                is ButtonHolder -> getItem(
                        adapterPosition = position
                )?.let {
                    holder.bind(
                            state = it,
                            selected = selectedAdapterPosition == position
                    )
                }
                is CommentHolder -> holder.bind(
                        comment = comment
                )
            }
        }

        /**
         * Every position other than the title and comment indexes is treated as a button row.
         */
        override fun getItemViewType(
                position: Int
        ) = when (
            position
        ) {
            titleIndex -> TypeTitle
            commentIndex -> TypeComment
            else -> TypeButton
        }

        override fun getItemCount() = items.size + 2

        /**
         * Converts a list index to an adapter position, so Success at index 1 maps to position 2.
         */
        fun setSelectedItem(
                item: Item
        ) {
            setSelectedPosition(
                    adapterPosition = items.indexOf(
                            item
                    ) + itemsIndex
            )
        }

        /**
         * Rebinds both the previously selected row and the new one so that only one button shows
         * as selected. Selecting the current position again does nothing.
         */
        fun setSelectedPosition(
                adapterPosition: Int
        ) {
            if (adapterPosition == selectedAdapterPosition) return
            selectedAdapterPosition.let {
                selectedAdapterPosition = adapterPosition
                notifyItemChanged(it)
                notifyItemChanged(adapterPosition)
            }
        }

        /**
         * Derived from the position each time it is read, so it is null whenever nothing is
         * selected.
         */
        val selectedItem: Item? get() = getItem(selectedAdapterPosition)
        private fun getItem(
                adapterPosition: Int
        ) = items.getOrNull(adapterPosition - itemsIndex)

        internal class TitleHolder(
                view: View
        ) : RecyclerView.ViewHolder(
                view
        )

        internal class CommentHolder(
                view: View,
                listener: (CommentHolder, String) -> Unit
        ) : RecyclerView.ViewHolder(
                view
        ) {
            private val commentInput = view.findViewById<ElberexEditText>(
                    R.id.comment
            )
            // Stays false until the first bind, so text events before then do not overwrite
            // commentValue.
            private var enableInput = false

            init {
                commentInput.addTextChangedListener(
                        object : TextWatcher {
                            override fun afterTextChanged(
                                    s: Editable?
                            ) = Unit

                            override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                            ) = Unit

                            override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                            ) {
                                // Only non-null text is forwarded, and it goes to the adapter as a
                                // plain String.
                                if (enableInput) {
                                    s?.let {
                                        listener.invoke(
                                                this@CommentHolder,
                                                s.toString()
                                        )
                                    }
                                }
                            }
                        }
                )
            }

            fun bind(comment: String) {
                commentInput.setText(
                        comment
                )
                // Set after setText so the text set by the first bind is not echoed back as an
                // edit. Later binds do echo it, but they write back the same value.
                enableInput = true
            }
        }

        internal class ButtonHolder(
                view: View,
                val holderListener: (ButtonHolder) -> Unit
        ) : RecyclerView.ViewHolder(
                view
        ) {
            /**
             * The whole row is this one TextView, which carries the label, the icon and the click.
             */
            private val textView = view.findViewById<TextView>(
                    R.id.text
            )

            init {
                textView.setOnClickListener {
                    holderListener.invoke(this)
                }
            }

            /**
             * selected comes from comparing this row's position with the adapter's selected
             * position.
             */
            fun bind(
                    state: Item,
                    selected: Boolean
            ) {
                // Sets the view's selected state, which is how the chosen row is marked.
                textView.isSelected = selected
                val textRes = when (
                    state
                ) {
                    Item.Improve -> R.string.common_needs_improvement_status_text
                    Item.Success -> R.string.common_accept_button_text
                    Item.Failed -> R.string.common_reject_button_text
                }
                val iconRes = when (
                    state
                ) {
                    Item.Improve -> R.drawable.ic_refresh_ccw
                    Item.Success -> R.drawable.ic_passed_correct_24dp
                    Item.Failed -> R.drawable.ic_passed_wrong_24dp
                }
                textView.setText(textRes)
                // Places the icon only on the leading side, and zero leaves the other three sides
                // empty.
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        iconRes,
                        0,
                        0,
                        0
                )
            }
        }

        /**
         * The on-screen order comes from the items list passed in, not from this declaration
         * order.
         */
        enum class Item {
            Improve, Success, Failed
        }

        /**
         * The values returned by getItemViewType and matched in onCreateViewHolder. Any other
         * value hits the error branch.
         */
        companion object {
            const val TypeTitle = 0
            const val TypeButton = 1
            const val TypeComment = 2
        }
    }
}
