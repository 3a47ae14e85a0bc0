/*
 * Shows a bottom sheet that lists long-read pages with read and current-page markers and an
 * overall progress percentage, and reports the page the user picks. create converts each
 * LongReadPageModel into a Page with selected, completed and available flags, then averages page
 * progress into one percentage. It builds the sheet and wires an Adapter whose click callback
 * either dismisses the sheet and returns the matching model, or shows a notice when the page is
 * locked. Pages are matched back to models by uuid.
 */
package com.elberex.learningprograms.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.services.Notifier
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.model.LongReadPageModel

class LongReadContentDialog(
    val title: String,
    val pages: List<LongReadPageModel>,
    val canSkip: Boolean,
    val selected: Int,
    val listener: (page: LongReadPageModel) -> Unit
): Dialog() {

    class Adapter(
        val items: List<Page>,
        val listener: (Page, position: Int) -> Unit
    ): RecyclerView.Adapter<Adapter.PageHolder>() {

        class PageHolder(
            view: View,
            private val listener: PageHolder.() -> Unit
        ): RecyclerView.ViewHolder(view) {

            private val title = itemView.findViewById<TextView>(R.id.title)
            private val wasRead = itemView.findViewById<SuccessIndicatorComponentView>(R.id.was_read)
            private val selected = itemView.findViewById<View>(R.id.current_section)

            init {
                // The indicator is put into its success state once here, so bind only needs to
                // toggle its visibility.
                wasRead.setSuccess()
                // The holder is the listener's receiver, so absoluteAdapterPosition is read at
                // click time rather than when the holder is created.
                itemView.setOnClickListener { listener.invoke(this) }
            }

            fun bind(item: Page) {
                title.text = item.title
                // Locked pages only get a disabled-looking title, and the row still receives
                // clicks, so the dialog's click callback decides what happens.
                title.isEnabled = item.available
                if (item.selected) {
                    selected.visibility = View.VISIBLE
                }
                else {
                    selected.visibility = View.GONE
                }

                if (item.completed) {
                    wasRead.visibility = View.VISIBLE
                }
                else {
                    wasRead.visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            return PageHolder(
                view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_contents,
                    parent,
                    false
                ),
                listener = {
                    val item = items[absoluteAdapterPosition]
                    listener.invoke(item, absoluteAdapterPosition)
                }
            )
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

    }

    data class Page(
        val uuid: String,
        val title: String,
        val selected: Boolean,
        val completed: Boolean,
        val available: Boolean
    )

    companion object {

        /**
         * Formats an integer followed by a literal percent sign, for example 75 becomes "75%".
         */
        const val PERCENT = "%d%%"

    }

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.frame_longread_contents, null)

        val list = view.findViewById<RecyclerView>(R.id.list)
        val title = view.findViewById<TextView>(R.id.title)
        val progress = view.findViewById<ProgressBar>(R.id.progress)
        val percent = view.findViewById<TextView>(R.id.percent)

        // Checking order 0 before pages[it.order - 1] means the first page never reads index -1,
        // and the lookup treats order as the page's index in the list.
        val pages = pages.map {
            // A page is open when skipping is allowed, it is the current or first one, or the previous page is fully read
            val available = canSkip || it.order == selected || it.order == 0 || pages[it.order - 1].progress >= 1.0f
            Page(
                uuid = it.uuid,
                title = it.title,
                selected = it.order == selected,
                completed = it.progress >= 1.0f,
                available = available
            )
        }

        title.text = this.title

        list.layoutManager = LinearLayoutManager(context)
        list.isNestedScrollingEnabled = false

        var value = 0

        for (page in this.pages) {
            // Each page adds its truncated percent. For example, progress 0.5 and 1.0 give 50 +
            // 100 = 150, and divided by 2 pages that is 75.
            value += (page.progress * 100).toInt()
        }

        val v = value / this.pages.size
        progress.progress = v

        percent.text = PERCENT.format(v)

        val builder = CustomBottomSheetDialog.Builder(context)
        // The dialog is built before the adapter so the click lambda can capture it for dismissing
        // and for locating the notice.
        val dialog = builder.view(view).build()

        list.adapter = Adapter(pages) { page, position ->
            if (page.available) {
                // The clicked Page is mapped back to its original model by uuid, and if no model
                // matches, the click does nothing.
                val item = this.pages.find { it.uuid == page.uuid }

                if (item != null) {
                    // The sheet closes before the listener runs, so the listener acts on a
                    // dismissed dialog.
                    dialog.dismiss()
                    listener.invoke(item)
                }
            }
            else {
                Notifier.notify(
                    dialog.window?.decorView ?: view,
                    R.string.lj_you_need_to_read_previous_pages_first_error,
                    Notifier.Length.LONG
                )
            }
        }

        return dialog
    }

}
