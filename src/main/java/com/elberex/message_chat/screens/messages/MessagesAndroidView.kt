/*
 * Builds the messages screen as one RecyclerView: a tag group adapter sits above the message
 * component adapter, joined in a ConcatAdapter. Both adapters send clicks to the presenter. The
 * presenter in turn pushes items, tags, errors and scroll requests into this view. A scroll-up
 * button appears only while the user scrolls upward away from the top.
 */
package com.elberex.message_chat.screens.messages

import android.view.View

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.ElberexListView
import com.elberex.core.screens.comments.MessagesStringProvider
import com.elberex.core.services.Notifier
import com.elberex.core.view.adapters.tags.TagGroupAdapter
import com.elberex.core.view.adapters.tags.withTagMore
import com.elberex.message_chat.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MessagesAndroidView : ElberexListView<MessagesPresenter, ConcatAdapter>() {

    private val stringProvider: MessagesStringProvider = BaseApp.getApplication().assembly.getInstance(MessagesStringProvider::class.java)

    private val scrollUp: FloatingActionButton by bind(R.id.scroll_up)
    private val listView: RecyclerView by bind(R.id.list)

    /**
     * Lazy, so the presenter is read on first use rather than when the view object is constructed.
     */
    private val tagsAdapter by lazy {
        TagGroupAdapter(
            tagSource = presenter.router.withTagMore(),
            onClickListener = presenter as OnComponentClickListener
        )
    }

    private val messagesAdapter by lazy {
        MessagesComponentAdapter(
            listener = presenter as OnComponentClickListener
        )
    }

    override fun getLayoutId(): Int = R.layout.screen_admin_channel

    override fun getTitle(): String =
        context.getString(R.string.messages_notifications_tab_name)

    /**
     * The tags adapter comes first, so message positions in the combined list are shifted by its
     * item count. Isolated view types and stable ids keep the two adapters' ids from clashing.
     */
    override fun createAdapter(): ConcatAdapter =
        ConcatAdapter(
            ConcatAdapter.Config.Builder()
                .setIsolateViewTypes(true)
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
                .build(),
            tagsAdapter,
            messagesAdapter
        )

    override fun isSwipeEnabled(): Boolean = true

    fun setItems(beanList: List<ComponentData>) = messagesAdapter.setItems(beanList)
    fun setTags(items: List<ComponentData>) = tagsAdapter.setItems(items)

    override fun bindView(view: View) {
        scrollUp.setOnClickListener { presenter.onScrollUpClick() }
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // The button shows only when scrolling up (dy < 0) with the first item off screen.
            // Scrolling down, or reaching position 0, hides it.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (listView.layoutManager as? LinearLayoutManager)?.let { manager ->
                    if (manager.findFirstVisibleItemPosition() == 0 || dy >= 0) {
                        hideScrollUpFab()
                    } else {
                        showScrollUpFab()
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        super.bindView(view)
    }

    fun showNetworkErrorToast() =
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)

    fun showCodeError(code: Int) =
        Notifier.notify(root, stringProvider.getErrorText(code), Notifier.Length.LONG)

    fun showScrollUpFab() {
        scrollUp.show()
    }

    fun hideScrollUpFab() {
        scrollUp.hide()
    }

    /**
     * The order is used as a position in the combined list, without adding the tags offset.
     */
    fun scrollToPosition(order: Int) {
        hideScrollUpFab()
        listView.smoothScrollToPosition(order)
    }

    /**
     * The tags count is added to reach the message. With 1 tag row and order 3, the list scrolls
     * to position 4.
     */
    fun scrollToMessagePosition(order: Int) {
        listView.scrollToPosition(tagsAdapter.itemCount + order)
    }

    fun scrollUp() {
        // Posted to the view's queue, so the scroll runs after the work currently on the UI
        // thread.
        root.post { listView.smoothScrollToPosition(0) }
    }

    fun refreshTagItem(item: ComponentData) = tagsAdapter.notifyItemChanged(item)

    /**
     * The position is passed to the messages adapter as is, so it counts within the messages only,
     * not the combined list.
     */
    override fun refreshItem(position: Int) = messagesAdapter.notifyItemChanged(position)
}
