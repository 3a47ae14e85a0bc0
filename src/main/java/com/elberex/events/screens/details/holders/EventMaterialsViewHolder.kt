/*
 * Binds the materials row: it rebuilds one child row per PDF file and sends clicks on them to the
 * presenter.
 */
package com.elberex.events.screens.details.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.events.R
import com.elberex.events.screens.details.EventDetailsPresenter
import com.elberex.events.screens.details.MaterialPdfItem
import com.elberex.events.screens.details.MaterialsItem
import com.elberex.screens.android.screen.list.ScreenViewHolder

/** The event's materials: a row per PDF file, which opens it. */
class EventMaterialsViewHolder(view: View, presenter: EventDetailsPresenter) : ScreenViewHolder<Any, EventDetailsPresenter>(view, presenter) {
    private val container: LinearLayout = itemView.findViewById(R.id.materials)

    override fun refreshState(actualData: Any?) {
        if (actualData !is MaterialsItem) return
        // Rows are rebuilt on every bind; clearing first keeps a rebound holder from showing the
        // files twice.
        container.removeAllViews()
        // Only the PDF kind is shown, and the files of all PDF groups are flattened in order:
        // groups with 2 and 1 files give 3 rows. Other data returns above and leaves the rows as
        // they were.
        actualData.items.filterIsInstance<MaterialPdfItem>().flatMap { it.files }.forEach { file ->
            val row = LayoutInflater.from(itemView.context).inflate(R.layout.item_event_material_pdf, container, false)
            row.findViewById<TextView>(R.id.title).text = file.fileName
            // Each row captures its own file, so the presenter gets the file that was clicked.
            row.setOnClickListener { presenter.onPdfClick(file) }
            container.addView(row)
        }
    }
}
