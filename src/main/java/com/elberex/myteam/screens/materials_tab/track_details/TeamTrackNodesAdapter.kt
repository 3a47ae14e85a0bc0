/*
 * Lists the nodes of a member's track, each with an icon for its content type, its name and the
 * member's percent, and passes a tapped node to the listener. The adapter owns its list: setItems
 * replaces it as a whole and redraws every row. Click handlers look the node up by the holder's
 * position at the moment of the tap, so they always see the current list.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.providers.ContentIconProvider
import com.elberex.learningprograms.ui.NodeDeadlineStringProvider
import com.elberex.myteam.R

/** The programs of a member's track with the member's progress; a click on one goes to [listener]. */
class TeamTrackNodesAdapter(
    private val contentIconProvider: ContentIconProvider,
    @Suppress("unused") private val deadlineStringProvider: NodeDeadlineStringProvider,
    private val listener: (Node) -> Unit
) : RecyclerView.Adapter<TeamTrackNodesAdapter.Holder>() {

    /** A program of the track: the member's [percent] and [status]; [isAvailable] when it may be opened. */
    class Node(val id: Int, val name: String, val type: String, val percent: Int, val status: String, val isAvailable: Boolean)

    /**
     * The backing list is private, so setItems is the only way to change it.
     */
    private val items = mutableListOf<Node>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(nodes: List<Node>) {
        items.clear()
        items.addAll(nodes)
        notifyDataSetChanged()
    }

    /**
     * The position is read when the row is tapped, and getOrNull drops a tap on a row that has no
     * adapter position (-1) or lies past the end of the list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_myteam_track_node, parent, false)) { holder ->
            items.getOrNull(holder.bindingAdapterPosition)?.let(listener)
        }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position], contentIconProvider)

    override fun getItemCount(): Int = items.size

    class Holder(view: View, click: (Holder) -> Unit) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.image)
        private val title: TextView = view.findViewById(R.id.title)
        private val description: TextView = view.findViewById(R.id.description)

        init {
            view.setOnClickListener { click(this) }
        }

        /**
         * The description is the percent alone, so 45 becomes "45%"; status and isAvailable are
         * not shown on the row.
         */
        fun bind(node: Node, icons: ContentIconProvider) {
            icon.setImageResource(icons.getIcon(node.type))
            title.text = node.name
            description.text = "${node.percent}%"
        }
    }
}
