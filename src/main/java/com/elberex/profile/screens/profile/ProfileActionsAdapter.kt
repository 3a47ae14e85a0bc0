/*
 * Shows the profile action menu in a RecyclerView and hands a tapped ProfileAction to the
 * listener. setItems replaces the backing list and sends range notifications instead of a full
 * refresh. Each ActionHolder forwards clicks to a lambda built in onCreateViewHolder, which looks
 * up the action at the holder's current position. bind maps each action type to an icon and title,
 * and for Favorites alone a plural count line.
 */
package com.elberex.profile.screens.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elberex.profile.R
import kotlin.math.min

internal class ProfileActionsAdapter(
    val listener: (ProfileAction) -> Unit
) : RecyclerView.Adapter<ProfileActionsAdapter.ActionHolder>() {

    /**
     * The only data source; item count, binding and the click lookup all read it.
     */
    private val items = mutableListOf<ProfileAction>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionHolder {
        return ActionHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_user_profile_option,
                    parent,
                    false
                )
        ) {
            // The position is read at click time so a recycled holder resolves to the action it
            // currently shows; NO_POSITION, which occurs during layout changes, drops the click.
            val position = it.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) listener(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ActionHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(items: List<ProfileAction>) {
        val oldSize = this.items.size
        val newSize = items.size
        this.items.clear()
        this.items.addAll(items)
        // Shared rows get a change notice, the rest an insert or removal; e.g. old 4 and new 2
        // change 0..1 and remove 2 from index 2, old 2 and new 4 change 0..1 and insert 2 at index
        // 2, equal sizes remove a count of zero.
        val limit = min(oldSize, newSize)

        notifyItemRangeChanged(0, limit)
        if (newSize - oldSize > 0) {
            notifyItemRangeInserted(limit, newSize - limit)
        } else {
            notifyItemRangeRemoved(limit, oldSize - limit)
        }
    }

    internal class ActionHolder(
        view: View,
        listener: (ActionHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.title)
        private val description = view.findViewById<TextView>(R.id.description)
        private val image = view.findViewById<ImageView>(R.id.image)

        init {
            itemView.setOnClickListener {
                listener(this)
            }
        }

        fun bind(item: ProfileAction) {
            when (item) {
                is ProfileAction.Downloads -> {
                    image.setImageResource(R.drawable.ic_profile_download_bg_secondary)
                    title.setText(R.string.profile_downloads_hint_text)
                    // Hidden for every action except Favorites, because a recycled holder may
                    // still show a Favorites count.
                    description.isVisible = false
                }
                is ProfileAction.Info -> {
                    image.setImageResource(R.drawable.ic_profile_info_bg_secondary)
                    title.setText(R.string.profile_about_you_text)
                    description.isVisible = false
                }
                is ProfileAction.Favorites -> {
                    image.setImageResource(R.drawable.ic_profile_favorites_bg_secondary)
                    title.setText(R.string.common_favorites_text)
                    // The plural form is chosen by count, and count is also the format argument,
                    // e.g. 1 and 5 can get different wording.
                    description.text = itemView.context.resources.getQuantityString(
                        R.plurals.common_d_materials_text,
                        item.count,
                        item.count
                    )
                    description.isVisible = true
                }
                is ProfileAction.Settings -> {
                    image.setImageResource(R.drawable.ic_profile_settings_bg_secondary)
                    title.setText(R.string.common_settings_button)
                    description.isVisible = false
                }
            }
        }
    }
}
