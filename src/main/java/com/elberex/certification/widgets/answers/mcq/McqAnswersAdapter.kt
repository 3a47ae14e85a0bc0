/*
 * Shows the answer rows of one question in a RecyclerView and keeps their selection state. Each
 * Item's class picks a view type, and onCreateViewHolder builds the matching holder with this
 * adapter as its SelectionListener. Row clicks therefore come back through onSelect, which updates
 * the selection, redraws changed rows and then forwards the event to questionListener.
 * setMultipleAnswers and setQuestionCorrect should be called before rows are created, because
 * their values are read only when holders are built.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.ViewGroup
import com.elberex.certification.R
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.Result
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.BaseCertificationAdapter
import com.elberex.certification.widgets.answers.EmptyViewHolder
import com.elberex.certification.widgets.answers.SelectionListener

class McqAnswersAdapter(private val questionListener: SelectionListener<Item>?) :
    BaseCertificationAdapter<AnswersViewHolder<Item>, Item>(), SelectionListener<Item> {

    /**
     * Passed into McqViewHolder and ImageViewHolder at construction, so a change reaches only
     * holders created afterwards.
     */
    private var isQuestionCorrect: Boolean = false
    private var multipleAnswers: Boolean = false

    fun setQuestionCorrect(isCorrect: Boolean) {
        isQuestionCorrect = isCorrect
    }

    /**
     * The multipleAnswers flag picks the multiple-choice or single-choice layout for MCQ and image
     * rows; any unknown type code gets an EmptyViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswersViewHolder<Item> =
        when (viewType) {
            TYPE_MCQ -> McqViewHolder(
                inflate(
                    parent,
                    if (multipleAnswers) R.layout.item_mcq_multiple else R.layout.item_mcq
                ), this, isQuestionCorrect
            )
            TYPE_IMAGE -> ImageViewHolder(
                inflate(
                    parent,
                    if (multipleAnswers) R.layout.item_image_multiple else R.layout.item_image
                ), this, isQuestionCorrect
            )
            TYPE_IMAGE_PREVIEW -> ImagePreviewViewHolder(
                inflate(
                    parent,
                    R.layout.item_image_preview
                ), this
            )
            TYPE_COMMENT -> CommentViewHolder(
                inflate(
                    parent,
                    R.layout.item_comment
                ), this
            )
            TYPE_RESULT -> ResultViewHolder(
                inflate(
                    parent,
                    R.layout.item_result
                ), this
            )
            else -> EmptyViewHolder(parent.context)
        }

    override fun getItemViewType(position: Int): Int =
        when (val item = items[position]) {
            is McqAnswer -> TYPE_MCQ
            is ImagePreview -> TYPE_IMAGE_PREVIEW
            is CommentAnswer -> TYPE_COMMENT
            is ImageAnswer -> TYPE_IMAGE
            is Result -> TYPE_RESULT
            else -> super.getItemViewType(position)
        }

    override fun setItems(items: List<Item>) {
        // Clearing first drops selections left from the previous list, whose positions no longer
        // match the new items.
        clearSelection()
        super.setItems(items)
        // Rebuilds the selection from each ToggleAnswer's own isSelected flag, so answers saved on
        // the items show as chosen again.
        items.forEachIndexed { index, value ->
            if (value is ToggleAnswer) {
                if (value.isSelected) {
                    setSelected(index, true)
                }
            }
        }
    }

    fun setMultipleAnswers(multipleAnswers: Boolean) {
        this.multipleAnswers = multipleAnswers
    }

    /**
     * Example, single choice with row 2 selected and row 4 tapped: row 2 is cleared and redrawn,
     * row 4 is selected, and since it was not selected before, row 4 is redrawn too.
     */
    override fun onSelect(item: Item, position: Int, isSelected: Boolean) {
        // Read before any change so the final redraw check compares against the state the row had
        // when it was tapped.
        val actuallySelected = isSelected(position)
        if (isAnswersEnabled() && item is ToggleAnswer) {
            // Single choice: drop the previous selection and refresh those rows
            if (isSelected && !multipleAnswers) {
                // Holds positions, not items, so each previously chosen row can be redrawn after
                // clearSelection.
                val selected = getSelectedItems()
                clearSelection()
                for (index in selected) {
                    if (position != index) {
                        notifyItemChanged(index)
                    }
                }
            }
            setSelected(position, isSelected)
        }
        // Forwarded even when answers are disabled or the item is not a ToggleAnswer, so the outer
        // listener still sees comment, preview and result clicks.
        questionListener?.onSelect(item, position, isSelected)
        // Redraws the tapped row only when its selection state actually changes; comment rows are
        // never redrawn here.
        if (actuallySelected != isSelected && item !is CommentAnswer) {
            notifyItemChanged(position)
        }
    }

    companion object {
        const val TYPE_MCQ = 1
        const val TYPE_IMAGE_PREVIEW = 2
        const val TYPE_COMMENT = 3
        const val TYPE_IMAGE = 4
        const val TYPE_RESULT = 5
    }
}
