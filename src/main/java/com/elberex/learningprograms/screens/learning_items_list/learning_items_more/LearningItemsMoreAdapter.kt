/*
 * Shows learning items as material cards in a RecyclerView. Lists given to submitData are diffed
 * by an AsyncListDiffer using LearningItemDiffCallback. The item count and item lookups read only
 * the differ's current list. Each holder reports clicks back to the adapter, which turns the
 * holder's position into a model before calling the listener. Callers can watch list commits
 * through the added listeners.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.AbstractMaterialComponentView
import com.elberex.core.view.AbstractMaterialComponentView.Badge
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.learning_items_list.diff.LearningItemDiffCallback
import com.elberex.learning_programs.R

class LearningItemsMoreAdapter(
    val isTablet: Boolean,
    val timeHandler: ElberexTimeHandler,
    val listener: (LearningItemModel) -> Unit
) : RecyclerView.Adapter<LearningItemsMoreAdapter.ItemHolder>() {

    /**
     * This is the single source of items. Reading a list kept anywhere else would drift from what
     * the differ has committed.
     */
    private val asyncDiffer = AsyncListDiffer(this, LearningItemDiffCallback())

    class ItemHolder(
        view: View,
        val isTablet: Boolean,
        val timeHandler: ElberexTimeHandler,
        listener: (ItemHolder) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {

        private val materialView = view.findViewById<AbstractMaterialComponentView>(R.id.material_view)

        // Runs once per holder and not once per bind. The click listener and the hidden likes stay
        // the same when the holder is recycled.
        init {
            materialView.setOnClickListener { listener(this) }
            materialView.showLikes(false, 0)
        }

        // Every optional part is set both ways, either shown or hidden with empty text, because
        // recycled holders would otherwise keep the previous item's values.
        fun bind(item: LearningItemModel) {
            materialView.apply {
                setPlaceholderWide(R.drawable.ic_stub_wide_program_component)
                item.image?.run {
                    setWideImage(Image(origin.url))
                } ?: setWideImage(null)
                item.points?.run {
                    // Points are shown only when max > 0. value is both the plural quantity and
                    // the first format argument, followed by max. For example, value 3 and max 10
                    // give the plural form for 3, formatted with 3 and 10.
                    if (max > 0) setInfoView(
                        infoView = TextView.VISIBLE,
                        text = itemView.context.resources.getQuantityString(
                            R.plurals.common_point_number_fraction_text,
                            value, value, max
                        ),
                        icon = R.drawable.ic_rating_without_bg
                    ) else setInfoView(
                        infoView = TextView.GONE,
                        text = "",
                        icon = null
                    )
                } ?: setInfoView(
                    infoView = TextView.GONE,
                    text = "",
                    icon = null
                )
                item.review?.run {
                    setAverageMarkView(
                        averageMarkView = TextView.VISIBLE,
                        text = if (rating == 0f) itemView.context.getString(R.string.common_review_few_ratings_text) else String.format(
                            "%.1f",
                            rating
                        ),
                        isRated = userHasFeedback
                    )
                } ?: setAverageMarkView(
                    averageMarkView = TextView.GONE, text = "", isRated = false
                )
                setIsFavorite(show = true, isFavorite = item.isFavorite)
                setName(item.name)
                item.progress.run {
                    // Progress is scaled by 100 and truncated, so 0.37 becomes 37 and 0.999
                    // becomes 99. A progress of 0 or less hides the bar.
                    if (progress > 0f) setStateProgressBar(
                        stateProgressBarView = View.VISIBLE,
                        progress = (progress * 100).toInt(),
                        maxProgress = 100
                    ) else setStateProgressBar(stateProgressBarView = View.GONE)
                }
                setMultipleContent(item.contentType == "trajectory")
                setBadges(
                    listOf(
                        Badge.Status(
                            status = item.status.run { if (this.isNew) StatusMaterial.NEW else if (this.isChecked) StatusMaterial.CHECKED else this.status },
                            showDate = true
                        ),
                        item.deadline?.let {
                            // A deadline badge is added only when a deadline exists, and a
                            // Required badge only when isRequired is true. filterNotNull removes
                            // the missing ones and keeps the order status, deadline, required.
                            Badge.Deadline(
                                status = it.status,
                                date = getStatusDate(
                                    isTablet = isTablet, status = it.status, deadline = it.time,
                                    warning = it.warning
                                )
                            )
                        },
                        item.isRequired.takeIf { it }?.run { Badge.Required() }
                    ).filterNotNull()
                )
            }
        }

        // Tablets always get the day and month, whatever the status. Phones get a message that
        // depends on the status. Statuses not listed give an empty string.
        private fun getStatusDate(
            isTablet: Boolean,
            status: StatusMaterial,
            deadline: Int,
            warning: Int
        ): String = if (isTablet) timeHandler.getDayAndMonth(deadline)
        else when (status) {
            StatusMaterial.SUCCESS -> itemView.context.getString(R.string.common_passed_in_the_deadline_lowercase_text)
            StatusMaterial.FAILURE -> itemView.context.getString(R.string.common_not_passed_in_the_deadline_text)
            StatusMaterial.ASSIGNED -> itemView.context.getString(
                R.string.common_pass_by_date_text,
                timeHandler.getDayAndMonth(deadline)
            )
            // deadline is in seconds, so it is converted to milliseconds before the current time
            // is subtracted. countDays receives the remaining milliseconds, and its result is both
            // the plural quantity and the format argument.
            StatusMaterial.WARNING -> timeHandler.countDays(
                deadline * 1000L - System.currentTimeMillis()
            ).let {
                itemView.context.resources.getQuantityString(
                    R.plurals.common_d_days_text,
                    it.toInt(),
                    it
                )
            }
            else -> ""
        }
    }

    /**
     * The click lambda skips NO_POSITION, which occurs when a holder has no current adapter
     * position, so the listener only gets a model that still belongs to this adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_learning_item_more, parent, false),
            isTablet,
            timeHandler,
        ) { holder ->
            holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                ?.let { getItem(it) }?.run(listener)
        }


    override fun getItemCount(): Int = asyncDiffer.currentList.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        getItem(position)?.run(holder::bind)
    }

    /**
     * The differ may commit the list later, so getItemCount and getItem still reflect the old list
     * until that commit happens.
     */
    fun submitData(list: List<LearningItemModel>) {
        asyncDiffer.submitList(list)
    }

    fun getItem(position: Int): LearningItemModel? = asyncDiffer.currentList[position]

    /**
     * The listener is called when the differ commits a submitted list. It gets both the previous
     * list and the current list.
     */
    fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) =
        asyncDiffer.addListListener(listener)

    fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) =
        asyncDiffer.removeListListener(listener)
}
