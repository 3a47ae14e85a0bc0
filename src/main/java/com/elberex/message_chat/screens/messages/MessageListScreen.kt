/*
 * Shows the admin channel's messages through MessageListViewModel, wiring three flows in onCreate.
 * The tags, combined with the current filter, fill the chip row. The pages of the module's
 * messages go into MessageListAdapter. Single updated items replace their rows. All clicks go back
 * to the view model, and the screen keeps the adapter only so onResume can reload the shown page.
 */
package com.elberex.message_chat.screens.messages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.messages.data.TagUiModel
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The admin channel's messages page by page ([MessageListViewModel]): a row of tags filters them
 * (the selected tag again clears the filter; "more" lists every tag), a message opens its article,
 * and its like and comments buttons act on it. Pulling the list loads it again; coming back to it
 * loads the shown messages again.
 */
internal class MessageListScreen : ElberexScreen() {

    private val viewModel by viewModels<MessageListViewModel>()
    private val timeHandler by lazyInject<ElberexTimeHandler>()
    private var adapter: MessageListAdapter? = null

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_message_list, container, false)

    override fun onCreate() {
        super.onCreate()
        // Falls back to the module this screen belongs to when no Arguments were given.
        val moduleId = (arguments as? Arguments)?.moduleId ?: module.id
        val list: RecyclerView = root.findViewById(R.id.list)
        val tags: LinearLayout = root.findViewById(R.id.tags)
        val empty: EmptyFrameView = root.findViewById(R.id.empty_view)
        val refresh: SwipyRefreshLayout = root.findViewById(R.id.swipe_layout)
        // Tag, like and comments actions go to their own handlers, and any other action opens the
        // message. A like click asks for the opposite of the message's current isLiked.
        val adapter = MessageListAdapter(timeHandler) { _, action, item, _ ->
            when (action) {
                is MessageListAdapter.MessageViewHolder.Action.OnTagClick -> viewModel.onTagClick(action.tag)
                is MessageListAdapter.MessageViewHolder.Action.OnLikeClick -> viewModel.onLikeClick(item, !item.likes.isLiked)
                is MessageListAdapter.MessageViewHolder.Action.OnCommentsClick -> viewModel.onCommentsClick(item)
                else -> viewModel.onItemClick(item)
            }
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        this.adapter = adapter
        refresh.setOnRefreshListener { viewModel.request() }
        // Shown as loading until the first page arrives.
        empty.state = EmptyFrameView.State.Loading

        getLifeCycleScope().launch {
            // Emits again when either the tags or the filter changes. A tag is selected when the
            // filter holds a tag with its id.
            viewModel.tagsFlow.combine(viewModel.filterFlow) { all, filter ->
                all.map { TagUiModel(it, filter.tags.any { selected -> selected.id == it.id }) }
            }.collect { showTags(tags, it) }
        }
        getLifeCycleScope().launch {
            // collectLatest drops the previous inner collection when a new page flow arrives, so
            // only the newest one feeds the adapter.
            viewModel.getPageFlow(moduleId).collectLatest { pages ->
                pages.collect { page ->
                    refresh.isRefreshing = false
                    adapter.submitData(page) {
                        // Decided after submitData finishes. Items hide the empty view; otherwise
                        // a page error shows the network state, and no error shows the empty-list
                        // state.
                        empty.state = when {
                            adapter.itemCount > 0 -> EmptyFrameView.State.Hidden
                            page.page.error != null -> EmptyFrameView.State.Network
                            else -> EmptyFrameView.State.List
                        }
                    }
                }
            }
        }
        getLifeCycleScope().launch {
            viewModel.updateItemFlow.collect { adapter.updateItem(it) }
        }
        // Starts the first load; pull-to-refresh makes the same call.
        viewModel.request()
    }

    /** The shown messages are loaded again: their likes and comments may have changed in the article. */
    override fun onResume() {
        super.onResume()
        // adapter is null until onCreate has made it, so the reload is skipped before then.
        adapter?.reloadCurrentPage()
    }

    /** A chip for each tag; the "more" tag (id 0) opens the list of all tags. */
    private fun showTags(container: LinearLayout, items: List<TagUiModel>) {
        // Every emission rebuilds the whole chip row, and an empty tag list hides it.
        container.removeAllViews()
        container.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        items.forEach { item ->
            val chip = LayoutInflater.from(context).inflate(R.layout.item_tag, container, false)
            chip.findViewById<TextView>(R.id.tags_title).text =
                if (item.tag.id == 0) context.getString(R.string.chat_tags_more_text) else item.tag.name
            chip.isSelected = item.selected
            chip.setOnClickListener {
                // The "more" chip always opens the tag list, even when marked selected.
                when {
                    item.tag.id == 0 -> viewModel.onTagMoreClick()
                    item.selected -> viewModel.onTagClearClick()
                    else -> viewModel.onTagClick(item.tag)
                }
            }
            container.addView(chip)
        }
    }

    override fun showMessage(message: com.elberex.common_utils.notification.Message) {
        super.showMessage(message)
        // A no-network message also stops the spinner, which is otherwise stopped only when a page
        // arrives.
        if (message is CommonMessage.NoNetworkError) root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout).isRefreshing = false
    }

    /** The messages of the module [moduleId] (its new ones are reported read in it). */
    class Arguments(val moduleId: Int) : ScreenArguments
}
