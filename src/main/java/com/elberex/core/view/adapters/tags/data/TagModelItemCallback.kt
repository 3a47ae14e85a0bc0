/*
 * Lets DiffUtil match tags by id and compare every field of the data class for content changes, so
 * a renamed tag is redrawn in place.
 */
package com.elberex.core.view.adapters.tags.data

import androidx.recyclerview.widget.DiffUtil

/** Tags are the same item when their ids match, and look the same when all their fields do. */
class TagModelItemCallback : DiffUtil.ItemCallback<TagModel>() {
    override fun areItemsTheSame(oldItem: TagModel, newItem: TagModel): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: TagModel, newItem: TagModel): Boolean = oldItem == newItem
}
