/*
 * The DiffUtil item callback that the list adapters use to match learning item cards across
 * submitted lists.
 */
package com.elberex.learningprograms.screens.learning_items_list.diff

import androidx.recyclerview.widget.DiffUtil
import com.elberex.learningprograms.data.models.LearningItemModel

/** Learning items are the same card by content type and id, unchanged when equal by value. */
class LearningItemDiffCallback : DiffUtil.ItemCallback<LearningItemModel>() {
    /**
     * An item with the same id but another content type counts as a different card, so it is
     * removed and inserted rather than updated.
     */
    override fun areItemsTheSame(oldItem: LearningItemModel, newItem: LearningItemModel): Boolean =
        oldItem.id == newItem.id && oldItem.contentType == newItem.contentType

    override fun areContentsTheSame(oldItem: LearningItemModel, newItem: LearningItemModel): Boolean =
        oldItem == newItem
}
