/*
 * Shows a fullscreen, expanded bottom sheet that lists tags from a paged flow in a flow layout,
 * and hands a tapped tag to the caller before closing. `create` inflates the view, wires the
 * toolbar and adapter, starts collecting `pageFlow` on `scope`, then builds the sheet.
 * `dismissAction` is shared by the toolbar, the tag taps and the builder's dialog block, and it
 * does nothing until that block assigns it. Dismissing cancels `scope`, which stops the
 * collection.
 */
package com.elberex.core.view.adapters.tags

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.R
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.core.view.adapters.tags.data.TagModelItemCallback
import com.elberex.core.view.flowlayoutmanager.FlowLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class TagsDialog(
        private val pageFlow: Flow<PagedSource.ResultPage<Int, TagModel>>,
        private val onTagClick: (TagModel) -> Unit
) : Dialog() {

    /**
     * The main dispatcher lets collected pages update views directly. The Job is cancelled on
     * dismiss and never renewed, so a later `create` on the same instance starts no collection.
     */
    val scope = CoroutineScope(Dispatchers.Main + Job())

    override fun create(context: Context): android.app.Dialog {

        // Assigned once the dialog is built; dismisses it
        var dismissAction: (() -> Unit)? = null

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_tags, null)

        val list = view.findViewById<RecyclerView>(R.id.list)
        val empty = view.findViewById<EmptyFrameView>(R.id.empty_view)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { dismissAction?.invoke() }

        val adapter = TagsDialogAdapter {
            onTagClick(it)
            dismissAction?.invoke()
        }
        list.adapter = adapter
        list.layoutManager = FlowLayoutManager()

        // Loading stays visible until the first page arrives.
        empty.state = EmptyFrameView.State.Loading

        scope.launch {
            // `catch` handles only errors thrown upstream by `pageFlow`. After an error no further
            // pages come, and the Error state remains.
            pageFlow.catch { empty.state = EmptyFrameView.State.Error }
                    .collect {
                        adapter.submitData(it)
                        // Each page hides the empty view, even a page with no tags.
                        empty.state = EmptyFrameView.State.Hidden
                    }
        }

        return BaseBottomSheetDialog.Builder(context)
                .view(view)
                .closable(true)
                .dialog {
                    // Once this is set, toolbar navigation and tag taps both close the sheet
                    // through it.
                    dismissAction = { dismiss() }

                    setOnDismissListener {
                        // Cancelling stops collection, so no later page writes to the views of a
                        // closed sheet.
                        scope.coroutineContext.cancel()
                    }
                }
                .fullscreen(true)
                .behavior { state = BottomSheetBehavior.STATE_EXPANDED }
                .build()
    }

    class TagsDialogAdapter(private val onTagClick: (TagModel) -> Unit)
        : PagedAdapter<Int, TagModel, TagsDialogAdapter.TagHolder>(TagModelItemCallback()) {
        override fun onBindViewHolder(holder: TagHolder, position: Int) {
            // A null item leaves the holder showing its previous text.
            getItem(position)?.let { holder.bind(it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false)
            return TagHolder(view) {
                // The position is read at tap time, so the tag matches the data shown now rather
                // than the data when the holder was made.
                getItem(it.bindingAdapterPosition)?.let { onTagClick(it) }
            }
        }

        class TagHolder(view: View, onClick: (TagHolder) -> Unit) : RecyclerView.ViewHolder(view) {
            private val title = view.findViewById<TextView>(R.id.tags_title)

            init {
                view.setOnClickListener{onClick(this)}
            }

            fun bind(item: TagModel){
                title.text = item.name
            }
        }
    }
}
