/*
 * Lists answer models grouped by day under sticky date headers. setItems buckets answers by the
 * day value from the time handler, sorts the days newest first and stores a mixed list of Long day
 * keys and AnswerModel entries. The runtime type of each entry decides both the view type and
 * which holder binds it. The sticky-header decoration reads getHeaderPositionForItem and isHeader
 * over that list, and binding the final row notifies the scroll listener so more answers can load.
 */
package com.elberex.tasks.screens.improvement_tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.capitalize
import com.elberex.core.string
import com.elberex.core.app.BaseApp
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.tasks.R
import com.elberex.tasks.data.models.AnswerModel

class ImprovementAdapter(
        private val timeHandler: ElberexTimeHandler,
        private val clickListener: OnItemClickListener,
        private val downScrollListener: OnDownScrollListener
) :
        RecyclerView.Adapter<ImprovementAdapter.CommonHolder>(),
        StickHeaderItemDecoration.StickyHeaderInterface {

    companion object {
        const val TYPE_DATE = 0
        const val TYPE_ANSWER = 1
    }

    /**
     * Holds Long day keys and AnswerModel entries side by side; getItemViewType and the holders
     * tell them apart only by type.
     */
    private val items: MutableList<Any> = mutableListOf()

    fun setItems(items: List<AnswerModel>) {
        this.items.clear()
        // groupBy keeps the input order inside each day, and reverseOrder puts larger day values
        // first: answers on days 2 and 1 become 2, day-2 answers, 1, day-1 answers.
        val dates = items.groupBy { timeHandler.getDay(it.createdAt) }
        this.items.addAll(
                dates.toSortedMap(reverseOrder()).flatMap {
                    listOf(it.key) + it.value
                }
        )
        // The whole list is replaced, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonHolder =
            if (viewType == TYPE_DATE) {
                DateHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_group_title, parent, false)
                )
            } else {
                TaskHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_history_task, parent, false),
                        clickListener
                )
            }

    override fun onBindViewHolder(holder: CommonHolder, position: Int) {
        holder.bind(items[position])
        // Binding the last row doubles as the request for the next page, and it fires again on
        // every rebind of that row.
        if (position == itemCount - 1) {
            downScrollListener.onScrollIsDown()
        }
    }

    /**
     * Any Long entry is a day key and is therefore a header.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is Long) {
        TYPE_DATE
    } else {
        TYPE_ANSWER
    }

    override fun getItemCount(): Int = items.size

    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var headerPosition: Int
        // walk back from the item to the nearest header
        for (position in 0..itemPosition) {
            // Steps back from itemPosition to 0 and returns the first header it meets, or
            // NO_POSITION if no header comes before the item.
            headerPosition = itemPosition - position
            if (isHeader(headerPosition)) {
                return headerPosition
            }
        }
        return RecyclerView.NO_POSITION
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == TYPE_DATE
    }

    override fun onClickHeader(childAdapterPosition: Int) {
        // nothing
    }

    /**
     * Base holder whose bind ignores the item, so subclasses override only what they display.
     */
    open class CommonHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bind(item: Any) {
            // nothing
        }
    }

    class DateHolder(view: View) : CommonHolder(view) {

        private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

        private val date: TextView = itemView.findViewById(R.id.title)

        override fun bind(item: Any) {
            // A non-Long item leaves the view unchanged.
            if (item !is Long) {
                return
            }
            val time = item / 1000

            // The key divided by 1000 is compared with the current time minus one day in
            // milliseconds (86,400,000). When it is greater, the date with year is shown;
            // otherwise the relative date with day is shown, and either result is capitalized.
            date.text = if (time > System.currentTimeMillis() - 60 * 60 * 24 * 1000) {
                timeHandler.getDateWithYear(itemView.context, time)
            } else {
                timeHandler.getRelativeDateWithDay(itemView.context, time)
            }.capitalize()
        }
    }

    class TaskHolder(view: View, clickListener: OnItemClickListener) : CommonHolder(view) {

        private val timeHandler: ElberexTimeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

        private val taskName = itemView.findViewById<TextView>(R.id.description)
        private val status = itemView.findViewById<TextView>(R.id.title)
        private val indicator = itemView.findViewById<IndicatorComponentView>(R.id.status)
        private val time = itemView.findViewById<TextView>(R.id.time)
        private val comment = itemView.findViewById<TextView>(R.id.comment)
        private val points = itemView.findViewById<StatusTextView>(R.id.points)

        /**
         * Set on each bind so that a click reports the model currently shown; before the first
         * bind, clicks do nothing.
         */
        private var actualData: AnswerModel? = null

        init {
            view.setOnClickListener { actualData?.let { clickListener.onItemClick(it) } }
        }

        override fun bind(item: Any) {
            if (item !is AnswerModel) {
                return
            }
            actualData = item

            time.text = timeHandler.getFormattedTime(item.createdAt)
            taskName.text = item.task.name
            // Any status string outside these four produces an empty label.
            status.text = when (item.status) {
                "completed" -> itemView.context.string(R.string.common_accepted_status_text)
                "failed" -> itemView.context.string(R.string.common_declined_status_text)
                "rejected" -> itemView.context.string(R.string.common_needs_improvement_status_text)
                "checking" -> itemView.context.string(R.string.common_under_check_text)
                else -> ""
            }

            if (item.hasComment) {
                comment.visibility = View.VISIBLE
            } else {
                comment.visibility = View.GONE
            }

            val pointsModel = item.points
            val isCompleted = item.status == "completed"
            // Points are hidden when absent or when a completed answer earned zero. Otherwise a
            // completed answer shows its earned points in success style, and any other status
            // shows the maximum in assigned style; for example, "checking" with maxPoints 5 shows
            // the plural text for 5.
            if (pointsModel == null) {
                points.visibility = View.GONE
            } else if (isCompleted && pointsModel.points == 0) {
                points.visibility = View.GONE
            } else {
                val pointsInt = if (isCompleted) pointsModel.points else pointsModel.maxPoints
                // pointsInt both selects the plural form and fills the number in the text.
                points.text = itemView.context.resources.getQuantityString(R.plurals.common_point_number_text, pointsInt, pointsInt)
                if (isCompleted) {
                    points.setStatus(StatusMaterial.SUCCESS)
                } else {
                    points.setStatus(StatusMaterial.ASSIGNED)
                }
                points.visibility = View.VISIBLE
            }

            // The indicator is set to CHANGED for every answer, whatever its status.
            indicator.setStatus(IndicatorComponentView.Status.CHANGED)
        }
    }
}
