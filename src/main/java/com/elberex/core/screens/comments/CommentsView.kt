/*
 * Builds the comments list through its base list view and wires the adapter's last-row callback
 * and the send button to the presenter. It then carries out the presenter's calls: replacing the
 * rows, clearing the field and showing errors. input is only set in bindView.
 */
package com.elberex.core.screens.comments

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.elberex.R
import com.elberex.core.data.ComponentData
import com.elberex.core.services.Notifier
import com.elberex.screens.android.screen.list.AndroidListView

/** The shared comments screen: the comments, newest at the top, and the field to write one. */
class CommentsView : AndroidListView<CommentsPresenter, CommentsAdapter>() {

    private lateinit var input: EditText

    override fun getLayoutId(): Int = R.layout.screen_comments

    override fun getEmptyViewLayoutId(): Int = R.layout.layout_comments_empty

    override fun getTitle(): String = context.getString(R.string.comments_title_text)

    override fun createAdapter(): CommentsAdapter = CommentsAdapter { presenter.loadOlder() }

    override fun bindView(view: View) {
        super.bindView(view)
        input = view.findViewById(R.id.comment_input)
        view.findViewById<View>(R.id.send).setOnClickListener { presenter.onSendClick(input.text.toString()) }
    }

    /** Shows [items]; [scrollTo] puts that row at the top. */
    fun setItems(items: List<ComponentData>, scrollTo: Int?) {
        adapter.setItems(items)
        // Offset 0 puts the row flush with the top edge. Scrolling is skipped on an empty list,
        // where position 0 does not exist.
        if (scrollTo != null && items.isNotEmpty()) (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollTo, 0)
    }

    fun clearInput() {
        input.text.clear()
        hideKeyboard()
    }

    /** A server refusal shows its [code]; without one, the connection is blamed. */
    fun showError(code: Int?) {
        // A null code, as for any exception that is not a CodeException, falls back to the
        // connection message.
        val text = code?.let { context.getString(R.string.messages_server_error_text, it) }
            ?: context.getString(R.string.common_internet_connect_error_alert_text)
        Notifier.notify(root, text, Notifier.Length.LONG)
    }
}
