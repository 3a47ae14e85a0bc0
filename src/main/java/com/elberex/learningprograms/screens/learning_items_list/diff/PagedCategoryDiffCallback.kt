/*
 * The DiffUtil item callback for category rows; it decides when a row is moved, kept or rebound as
 * the catalogue changes.
 */
package com.elberex.learningprograms.screens.learning_items_list.diff

import androidx.recyclerview.widget.DiffUtil
import com.elberex.learningprograms.screens.learning_items_list.model.LearningCategoryUiModel

/**
 * Category rows are the same row by category id; their content is the category itself (the items
 * refresh through the row's own flow, not through this diff).
 */
class PagedCategoryDiffCallback : DiffUtil.ItemCallback<LearningCategoryUiModel>() {
    override fun areItemsTheSame(oldItem: LearningCategoryUiModel, newItem: LearningCategoryUiModel): Boolean =
        oldItem.category.id == newItem.category.id

    /**
     * The items flow is compared by reference. A new flow object for the same category counts as a
     * change, so the row is rebound and collects the new flow; the same flow object keeps the row
     * as it is.
     */
    override fun areContentsTheSame(oldItem: LearningCategoryUiModel, newItem: LearningCategoryUiModel): Boolean =
        oldItem.category == newItem.category && oldItem.items === newItem.items
}
