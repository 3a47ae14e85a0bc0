/*
 * Shows the nodes of a learning trajectory as numbered rows, with an optional trailing "next"
 * footer. submitData wraps each model in Item.Node, marks one node to expand and appends the
 * footer when requested, then hands the list to an AsyncListDiffer. Positions, item ids and view
 * types are all read back from the differ's current list. The view type picks a collapsed or
 * expanded row layout; both share one holder class and one bind path. Taps on any row go through a
 * single listener that resolves the current item and passes it to onClickListener.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.quantityString
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.setImage
import com.elberex.learningprograms.data.models.LearningNodeModel
import com.elberex.learning_programs.R

internal class LearningNodesAdapter(
        private val iconProvider: ContentIconProvider,
        private val timeHandler: DeadlineProvider.StatusStringProvider,
        private val onClickListener: (Item) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Diffs on a background thread and publishes the new list later, so currentList can still hold
     * the previous list just after submitData returns.
     */
    private val itemsAsyncDiffer = AsyncListDiffer(this, LearningNodeDiffCallback())
    /**
     * Position of the row drawn with the expanded layout; -1 matches no position, so every node
     * row is collapsed.
     */
    private var expandedIndex = -1
    /**
     * A holder without a position gives -1, getItem returns null for it, and the click is ignored;
     * a tap on the footer passes its Item.Info.
     */
    private val listener: (RecyclerView.ViewHolder) -> Unit = click@{
        onClickListener(getItem(it.bindingAdapterPosition) ?: return@click)
    }
    /**
     * Read only inside submitData, so showNextFooter or clearFooter takes effect on the next
     * submitData call, not on the list already shown.
     */
    private var showNextFooter = false

    init {
        setHasStableIds(true)
        expandedIndex = -1
    }

    /**
     * Node rows use the learning item's id; a position with no item yields 0.
     */
    override fun getItemId(position: Int): Long = when (val itemNode = getItem(position)) {
        null -> 0L
        // The footer has a single fixed id
        is Item.Info -> RecyclerView.NO_ID
        is Item.Node -> itemNode.node.item.id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            COLLAPSED -> {
                ItemHolder(
                        inflater.inflate(R.layout.item_learning_node_collapsed, parent, false),
                        iconProvider,
                        timeHandler,
                        listener
                )
            }
            FULL -> {
                ItemHolder(
                        inflater.inflate(R.layout.item_learning_node_expanded, parent, false),
                        iconProvider,
                        timeHandler,
                        listener
                )
            }
            INFO -> {
                InfoHolder(
                        inflater.inflate(R.layout.item_learning_node_next, parent, false),
                        listener
                )
            }
            else -> throw IllegalStateException()
        }
    }

    /**
     * A position with no item is also reported as INFO. Only the Node at expandedIndex gets FULL.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is Item.Node) {
            when(expandedIndex) {
                position -> FULL
                else -> COLLAPSED
            }
        } else {
            INFO
        }
    }

    override fun getItemCount(): Int = itemsAsyncDiffer.currentList.size

    /**
     * Only ItemHolder rows are bound; the footer holder has nothing to fill.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemHolder)?.apply {
            val model = getItem(position)?: return

            if (model is Item.Node) {
                onBind(model.node)
            }
        }
    }

    fun getItem(position: Int) = itemsAsyncDiffer.currentList.getOrNull(position)

    /**
     * Items line up one-to-one with positions because each model becomes one Node and the footer
     * goes last. For example, unlocked nodes with statuses [SUCCESS, IN_PROGRESS, ASSIGNED] give
     * expandedIndex 1, so position 1 uses the expanded layout.
     */
    fun submitData(items: List<LearningNodeModel>) {
        // The first node that is open and still to be done is shown expanded
        expandedIndex = items.indexOfFirst { it.isExpanded() }
        val listItems = mutableListOf<Item>()

        items.mapTo(listItems) { model -> Item.Node(model) }

        // The footer is never added to an empty list, whatever the flag says.
        if (items.isNotEmpty() && showNextFooter) {
            listItems += Item.Info(Item.Info.Type.Next)
        }

        itemsAsyncDiffer.submitList(listItems)
    }

    fun showNextFooter() {
        showNextFooter = true
    }

    fun clearFooter() {
        showNextFooter = false
    }

    /**
     * Listeners run each time the differ publishes a new current list.
     */
    fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<Item>) =
            itemsAsyncDiffer.addListListener(listener)

    fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<Item>) =
            itemsAsyncDiffer.removeListListener(listener)

    /**
     * True for an unlocked node whose status is ASSIGNED, IN_PROGRESS or ON_CHECKING; locked nodes
     * never expand.
     */
    private fun LearningNodeModel.isExpanded(): Boolean =
            !isLocked && (item.status.status == StatusMaterial.ASSIGNED
                    || item.status.status == StatusMaterial.IN_PROGRESS
                    || item.status.status == StatusMaterial.ON_CHECKING)

    sealed class Item {
        class Node(val node: LearningNodeModel) : Item()
        class Info(val type: Type) : Item() {
            enum class Type {
                Next
            }
        }
    }

    internal class ItemHolder(view: View, private val contentIconProvider: ContentIconProvider,
                              private val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
                              private val listener: (ItemHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val image = view.findViewById<ImageView>(R.id.image)
        private val title = view.findViewById<TextView>(R.id.title)
        private val progressText = view.findViewById<TextView>(R.id.progress_text)
        private val date = view.findViewById<StatusTextView>(R.id.take_to_date)
        private val statusIndicator = view.findViewById<ImageView>(R.id.status_indicator)
        private val checked = view.findViewById<View>(R.id.checked)


        init {
            itemView.setOnClickListener {
                listener(this)
            }
        }

        fun onBind(item: LearningNodeModel) {
            with(item) {
                val learningItem = this.item
                // Rows are numbered from the holder's adapter position, so position 0 reads "1. "
                // followed by the name.
                val itemTitle = "${bindingAdapterPosition + 1}. ${learningItem.name}"

                title.text = itemTitle

                image.setImage(learningItem.image, contentIconProvider.getIconWide(learningItem.contentType))

                if (!isLocked) {
                    // Progress is a fraction turned into a whole percent, e.g. 0.456 gives "45%".
                    // When points exist, a plural text keyed on the max points is appended after
                    // ", ".
                    progressText.text = listOfNotNull(
                            "${(learningItem.progress.progress * 100).toInt()}%",
                            learningItem.points?.let {
                                itemView.context.quantityString(
                                        R.plurals.common_d_from_d_points_text,
                                        it.max, it.value, it.max)
                            }
                    ).joinToString(", ")
                    progressText.visibility = View.VISIBLE

                    // A node with a deadline shows the status-coloured date text; without one, the
                    // date view is hidden.
                    learningItem.deadline?.let {
                        date.status = it.status
                        date.text = deadlineStringProvider.getText(it.status, it.time)
                        date.visibility = View.VISIBLE
                    } ?: run {
                        date.visibility = View.GONE
                    }

                    // Any status other than IN_PROGRESS, SUCCESS or FAILURE shows the grey
                    // outlined circle.
                    when (learningItem.status.status) {
                        StatusMaterial.IN_PROGRESS -> {
                            statusIndicator.setImageResource(R.drawable.ic_resume_not_started)
                        }
                        StatusMaterial.SUCCESS -> {
                            statusIndicator.setImageResource(R.drawable.ic_passed_correct_24dp)
                        }
                        StatusMaterial.FAILURE -> {
                            statusIndicator.setImageResource(R.drawable.ic_passed_wrong_24dp)
                        }
                        else -> {
                            statusIndicator.setImageResource(R.drawable.sh_circle_gray_outline)
                        }
                    }

                    // Each visibility is set on both branches because holders are reused for other
                    // nodes.
                    if (learningItem.status.isChecked) {
                        checked.visibility = View.VISIBLE
                    } else {
                        checked.visibility = View.GONE
                    }
                } else {
                    // Locked nodes show only the lock icon, title and image; progress, date and
                    // check mark are hidden.
                    statusIndicator.setImageResource(R.drawable.ic_lock_in_circle)
                    progressText.visibility = View.GONE
                    date.visibility = View.GONE
                    checked.visibility = View.GONE
                }
            }

        }
    }

    /**
     * The footer row has no bound data; it only forwards taps.
     */
    internal class InfoHolder(view: View,
                              private val listener: (InfoHolder) -> Unit
    ): RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                listener(this)
            }
        }

    }

    /**
     * Item identity depends on the type. Nodes match by learning item id, and footers match only
     * another Info that is equal to it. Node contents are compared with the model's own equality.
     */
    class LearningNodeDiffCallback: DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean =
                when (newItem) {
                    is Item.Info -> {
                        oldItem is Item.Info && newItem == oldItem
                    }
                    is Item.Node -> {
                        oldItem is Item.Node && oldItem.node.item.id == newItem.node.item.id
                    }
                }

        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean =
                when (newItem) {
                    is Item.Info -> {
                        oldItem is Item.Info && oldItem.type == newItem.type
                    }
                    is Item.Node -> {
                        oldItem is Item.Node && newItem.node == oldItem.node
                    }
                }
    }

    /**
     * View types returned by getItemViewType and handled in onCreateViewHolder; any other value
     * there throws.
     */
    companion object {
        const val COLLAPSED = 0
        const val FULL = 1
        const val INFO = 2
    }
}
