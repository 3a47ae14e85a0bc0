/*
 * Shows a fixed list of learning-item tags, one text row per tag with its name. The list is given
 * at construction and never changes inside the adapter, so getItemCount and onBindViewHolder both
 * index straight into it.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R
import com.elberex.learningprograms.data.models.LearningItemModel

internal class TagsAdapter(private val data: List<LearningItemModel.Tag>) :
    RecyclerView.Adapter<TagsAdapter.TagHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        // The layout and the tags_title id come from the com.elberex.authorization resources.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false)
        return TagHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: TagHolder, position: Int) = holder.bind(data[position])

    internal class TagHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Looked up once per holder and reused on every bind, so a recycled row only gets its text
        // replaced.
        val tagView = view.findViewById<TextView>(R.id.tags_title)

        fun bind(tag: LearningItemModel.Tag) {
            tagView.text = tag.name
        }
    }
}
