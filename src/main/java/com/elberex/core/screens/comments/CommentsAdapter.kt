/*
 * Holds its own copy of the comment rows and binds each one to a CommentHolder, which fills in the
 * writer, date, text and avatar from the row's components. setItems replaces all rows and redraws
 * every one of them. Binding the final position calls onEnd, which is how the list asks its owner
 * for the next, older page.
 */
package com.elberex.core.screens.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageMultipleComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.setImage
import com.elberex.core.toModel

/** The rows of the comments screen; showing the last row asks for older comments ([onEnd]). */
class CommentsAdapter(private val onEnd: () -> Unit) : RecyclerView.Adapter<CommentsAdapter.CommentHolder>() {

    /**
     * Filled with addAll rather than kept by reference, so later changes to the caller's list do
     * not reach the adapter until setItems runs again.
     */
    private val items = mutableListOf<ComponentData>()

    fun setItems(items: List<ComponentData>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment_row, parent, false))

    override fun onBindViewHolder(holder: CommentHolder, position: Int) {
        holder.bind(items[position])
        // This fires on every bind of the last row, including the rebind after setItems, so the
        // receiver must ignore repeats. CommentsPresenter.loadOlder does this while a load runs or
        // once all comments are in.
        if (position == items.size - 1) onEnd()
    }

    class CommentHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: ImageView = view.findViewById(R.id.user_image)
        private val name: TextView = view.findViewById(R.id.user_title)
        private val date: TextView = view.findViewById(R.id.user_description)
        private val text: TextView = view.findViewById(R.id.description)

        fun bind(item: ComponentData) {
            // A missing component sets null, which empties the field instead of leaving a recycled
            // holder's old text.
            name.text = item.get<TitleComponent>()?.title
            date.text = item.get<StringDateComponent>()?.date
            text.text = item.get<DescriptionComponent>()?.description
            // a new comment's writer is shown in bold
            name.setTypeface(null, if (item.contains(IsNewComponent)) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
            avatar.setImage(item.get<ImageMultipleComponent>()?.image?.toModel(), item.get<ImageErrorComponent>()?.drawableRes)
        }
    }
}
