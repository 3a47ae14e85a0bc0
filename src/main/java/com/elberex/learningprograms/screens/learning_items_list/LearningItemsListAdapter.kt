/*
 * Shows category rows, each holding a horizontal list of learning item cards with its own
 * ItemsAdapter. The outer list is diffed off the main thread by an AsyncListDiffer. Binding a row
 * launches a coroutine in the shared scope that collects the category's item flow into the inner
 * adapter through CategoryItemsCollector, after cancelling whatever that holder collected before.
 * Taps travel from ItemHolder to ItemsAdapter, then to CategoryHolder as a RowAction, and are
 * turned here into one Action for the screen listener. resetScroll sends a payload so bound rows
 * scroll back to their start without being rebound.
 */
package com.elberex.learningprograms.screens.learning_items_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.categories.data.model.CategoryModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.AbstractMaterialComponentView
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.MaterialComponentView
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.learning_items_list.diff.LearningItemDiffCallback
import com.elberex.learningprograms.screens.learning_items_list.diff.PagedCategoryDiffCallback
import com.elberex.learningprograms.screens.learning_items_list.model.LearningCategoryUiModel
import com.elberex.learningprograms.ui.CardDeadlineStringProvider

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Every row's flow collection runs in scope; the shown code cancels a row's job only when that
 * holder is bound again, so otherwise the collection lives as long as the scope.
 */
class LearningItemsListAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val horizontalScrollListener: HorizontalScrollListener,
    private val scope: CoroutineScope,
    private val listener: (Action) -> Unit,
) : RecyclerView.Adapter<LearningItemsListAdapter.CategoryHolder>() {

    /**
     * One provider built from the time handler is shared by every row's inner adapter and by every
     * card holder.
     */
    private val deadlineStringProvider = CardDeadlineStringProvider(timeHandler)

    /**
     * items is the list last committed by the differ, not one still being diffed, so positions
     * always index the list the RecyclerView currently shows.
     */
    private val asyncDiffer = AsyncListDiffer(this, PagedCategoryDiffCallback())
    val items: List<LearningCategoryUiModel> get() = asyncDiffer.currentList

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids come from the category id, so each list handed to submitData must not contain two
     * rows with the same category id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).category.id.toLong()
    }

    /**
     * Favorite carries the state to apply, which is the opposite of the item's state at tap time.
     */
    sealed class Action {
        class More(val row: CategoryModel) : Action()
        class Click(val item: LearningItemModel) : Action()
        class Favorite(val item: LearningItemModel, val value: Boolean) : Action()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * One row: a title plus a horizontal list; job ties the row to the flow of the category it
     * currently shows.
     */
    @Suppress("NAME_SHADOWING")
    class CategoryHolder(
        view: View,
        deadlineStringProvider: DeadlineProvider.StatusStringProvider,
        private val horizontalScrollListener: HorizontalScrollListener,
        private val scope: CoroutineScope,
        listener: (CategoryHolder, RowAction) -> Unit,
    ) : RecyclerView.ViewHolder(view) {
        private var job: Job? = null
        private val title: TextView = view.findViewById(R.id.title)
        private val moreClick: View = view.findViewById(R.id.more_click)
        private val list: RecyclerView = view.findViewById(R.id.list)

        /**
         * Each card event is wrapped with this holder so the outer adapter can find the row at
         * handling time.
         */
        val adapter: ItemsAdapter =
            ItemsAdapter(deadlineStringProvider) { item, action -> listener(this, RowAction.Item(item, action)) }
        private val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        sealed class RowAction {
            class Item(val item: LearningItemModel, val action: ItemsAdapter.ItemAction) : RowAction()
            // More carries no data; the row is found from the holder's position when the click is
            // handled.
            class More : RowAction()
        }

        init {
            list.adapter = adapter
            list.layoutManager = layoutManager
            title.setOnClickListener { listener(this, RowAction.More()) }

            // The same listener is added to every row's list, so it receives horizontal scrolls
            // from all rows.
            list.addOnScrollListener(horizontalScrollListener)
        }

        /**
         * Cancelling the old job first keeps a recycled holder from receiving lists of the
         * category it showed before; without it two flows could submit to the same inner adapter
         * in turn.
         */
        fun bind(item: LearningCategoryUiModel) {
            title.text = item.category.name
            job?.cancel()
            job = scope.launch {
                // The row is scrolled back to its start once the first list has been applied
                val resetScroll = Ref.BooleanRef()
                // A new flag per bind means each newly bound category scrolls to its start once,
                // even if the holder was left scrolled by the row it showed before.
                resetScroll.element = true
                // collect suspends while the flow keeps emitting, so every later list is also
                // submitted until the next bind or until the scope is cancelled.
                item.items.collect(CategoryItemsCollector(this@CategoryHolder, resetScroll))
            }
        }

        fun resetScroll() {
            list.scrollToPosition(0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_widget_group,
            parent, false
        )
        return CategoryHolder(
            view,
            deadlineStringProvider,
            horizontalScrollListener,
            scope
        ) rowAction@{ holder, action ->
            listener(
                when (action) {
                    is CategoryHolder.RowAction.Item -> {
                        // ItemsAdapter calls the listener before flipping the model, so
                        // !isFavorite here is the new state: an item with isFavorite false yields
                        // Favorite(item, true).
                        when (action.action) {
                            is ItemsAdapter.ItemAction.Favorite ->
                                Action.Favorite(action.item, !action.item.isFavorite)
                            is ItemsAdapter.ItemAction.Click -> Action.Click(action.item)
                        }
                    }
                    is CategoryHolder.RowAction.More -> {
                        // Looks up the row at click time, because the holder may have moved since
                        // it was created; a holder no longer bound reports -1 here and the click
                        // is then ignored.
                        val pos = holder.bindingAdapterPosition
                        if (pos == RecyclerView.NO_POSITION) return@rowAction
                        val item = getItem(pos)
                        Action.More(item.category)
                    }
                }
            )
        }
    }

    sealed class Payload {
        class ResetScroll : Payload()
    }

    /**
     * A non-empty payload list skips bind, so the row keeps collecting its flow and only scrolls;
     * payload types other than ResetScroll are ignored.
     */
    override fun onBindViewHolder(holder: CategoryHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            payloads.forEach {
                when (it) {
                    is Payload.ResetScroll -> holder.resetScroll()
                }
            }
        }
    }

    /**
     * A full bind restarts flow collection for the row at this position.
     */
    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun getItem(position: Int): LearningCategoryUiModel {
        return items[position]
    }

    /**
     * The runnable runs once this list is committed; if a newer list is submitted before the diff
     * finishes, AsyncListDiffer drops this one and its runnable is not run.
     */
    fun submitData(list: List<LearningCategoryUiModel>, runnable: Runnable) {
        asyncDiffer.submitList(list, runnable)
    }

    fun resetScroll() {
        // Notifies every row with the ResetScroll payload, so bound rows take the payload branch
        // instead of a full bind that would restart their flows.
        notifyItemRangeChanged(0, itemCount, Payload.ResetScroll())
    }

    /**
     * The listener receives the previous and the current list each time the differ commits one.
     */
    fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<LearningCategoryUiModel>) {
        asyncDiffer.addListListener(listener)
    }

    fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<LearningCategoryUiModel>) {
        asyncDiffer.removeListListener(listener)
    }

    /**
     * Inner adapter of one row: diffs the cards with LearningItemDiffCallback and handles the
     * favorite toggle locally.
     */
    class ItemsAdapter(
        val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
        val listener: (LearningItemModel, ItemAction) -> Unit
    ) :
        RecyclerView.Adapter<ItemsAdapter.ItemHolder>() {
        val asyncDiffer = AsyncListDiffer(this, LearningItemDiffCallback())
        val items: List<LearningItemModel> get() = asyncDiffer.currentList

        class ItemHolder(
            view: View,
            val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
            listener: (ItemHolder, ItemAction) -> Unit
        ) :
            RecyclerView.ViewHolder(view) {
            private val materialView: MaterialComponentView = view.findViewById(R.id.material_view)

            init {
                // A tap on the card body reports Click; a tap on favorite_card_container reports
                // Favorite.
                materialView.setOnClickListener { listener(this, ItemAction.Click()) }
                itemView.findViewById<View>(R.id.favorite_card_container).setOnClickListener { listener(this, ItemAction.Favorite()) }
                // Likes are hidden once at creation; bind never sets them, so they stay hidden
                // when the holder is reused.
                materialView.showLikes(false, 0)
            }

            /**
             * Every optional part is either set or hidden on each bind, because recycled holders
             * would otherwise keep the values of an earlier item.
             */
            fun bind(item: LearningItemModel) {
                with(materialView) {
                    setPlaceholderWide(R.drawable.ic_stub_wide_program_component)
                    item.image?.let { setWideImage(Image(it.origin.url)) } ?: setWideImage(null)

                    // Points show only when max is above zero; value 3 with max 10 picks the
                    // plural form for 3 and fills in 3 and 10.
                    item.points?.takeIf { it.max > 0 }?.let {
                        setInfoView(
                            View.VISIBLE,
                            content = itemView.context.resources.getQuantityString(
                                R.plurals.common_point_number_fraction_text,
                                it.value,
                                it.value,
                                it.max
                            ),
                            icon = R.drawable.ic_rating_without_bg
                        )
                    } ?: setInfoView(View.GONE, "", null)

                    item.review?.let {
                        val text = if (it.isEnough) {
                            // Uses the default locale, so 4.56 becomes "4.6" or "4,6" depending on
                            // its decimal separator.
                            String.format("%.1f", it.rating)
                        } else {
                            itemView.context
                                .getString(R.string.common_review_few_ratings_text)
                        }
                        setAverageMarkView(
                            visibility = View.VISIBLE,
                            text = text,
                            reviewed = it.userHasFeedback,
                        )
                    } ?: setAverageMarkView(View.GONE, "", false)

                    setIsFavorite(true, item.isFavorite)
                    setName(item.name)

                    // Progress is scaled to a bar with maximum 100 and truncated: 0.456 gives 45;
                    // zero or less hides the bar.
                    if (item.progress.progress > 0f) {
                        setStateProgressBar(
                            View.VISIBLE,
                            (item.progress.progress * 100).toInt(),
                            100
                        )
                    } else {
                        setStateProgressBar(View.GONE)
                    }

                    // Only the exact content type "trajectory" marks the card as having multiple
                    // contents.
                    val isMultiple = item.contentType == "trajectory"
                    setMultipleContent(isMultiple)

                    // The status badge is always present, with NEW taking priority over CHECKED
                    // and otherwise the model's own status; deadline and required badges appear
                    // only when present, since listOfNotNull drops the nulls.
                    setBadges(
                        listOfNotNull(
                            AbstractMaterialComponentView.Badge.Status(
                                status = if (item.status.isNew) StatusMaterial.NEW else {
                                    if (item.status.isChecked) {
                                        StatusMaterial.CHECKED
                                    } else {
                                        item.status.status
                                    }
                                },
                                isNew = false
                            ),
                            item.deadline?.let {
                                AbstractMaterialComponentView.Badge.Deadline(
                                    status = it.status,
                                    date = deadlineStringProvider.getText(
                                        status = it.status,
                                        time = it.time
                                    ).toString()
                                )
                            },
                            item.isRequired.takeIf { it }?.let { AbstractMaterialComponentView.Badge.Required() }
                        )
                    )
                }
            }
        }

        sealed class ItemAction {
            class Click : ItemAction()
            class Favorite : ItemAction()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ItemHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.material_holder_ds,
                    parent,
                    false
                )
            return ItemHolder(
                view,
                deadlineStringProvider
            ) { holder, action ->
                val pos = holder.bindingAdapterPosition
                // -1 is RecyclerView.NO_POSITION, so taps on a holder no longer bound are ignored.
                if (pos != -1) {
                    val item = getItem(pos)
                    listener(item, action)
                    // The model is changed in place and the card rebound at once, so the heart
                    // shows the new state before any new list arrives from the flow.
                    if (action is ItemAction.Favorite) {
                        item.isFavorite = !item.isFavorite
                        notifyItemChanged(pos)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(
            holder: ItemHolder,
            position: Int
        ) {
            holder.bind(getItem(position))
        }

        fun getItem(position: Int): LearningItemModel {
            return items[position]
        }

        /**
         * The runnable runs after this list is committed, which is where CategoryItemsCollector
         * scrolls the row to its start.
         */
        fun submitData(items: List<LearningItemModel>, runnable: Runnable) {
            asyncDiffer.submitList(items, runnable)
        }

        fun addOnPagesUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) {
            asyncDiffer.addListListener(listener)
        }

        fun removeOnPageUpdatedListener(listener: AsyncListDiffer.ListListener<LearningItemModel>) {
            asyncDiffer.removeListListener(listener)
        }
    }
}
