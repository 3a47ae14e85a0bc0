/*
 * Fills a date header row from the TimestampComponent in a ComponentData, formatting it with the
 * app-wide ElberexTimeHandler and capitalising its first letter in the default locale.
 */
package com.elberex.tasks.screens.history_tasks.adapter

import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R
import java.util.Locale

class DateHolder(itemView: View) : ComponentHolder(itemView) {

    private val date: TextView = itemView.findViewById(R.id.date)
    private val timeHandler = BaseApp.getApplication()
        .assembly
        .getInstance(ElberexTimeHandler::class.java)

    /**
     * Null data leaves the date text unchanged.
     */
    override fun refreshState(actualData: ComponentData?) {
        actualData?.let { data ->
            val needTime =
                ((data.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs
                    ?: 0) > System.currentTimeMillis() - 86399
            date.text = if (needTime) {
                timeHandler.getDateWithYear(
                    itemView.context,
                    (data.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs
                        ?: 0
                ).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                }
            } else {
                timeHandler.getRelativeDateWithDay(
                    itemView.context,
                    (data.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs
                        ?: 0
                ).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                }
            }
        }
    }
}
