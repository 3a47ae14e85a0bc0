/*
 * Binds one certificate row with its title, a description and an image. The description depends on
 * the certificate's entity type: "tests" entries show the received date, and others show a
 * pluralised certificate count. The click listener is set once in init and reads actualData at tap
 * time, so a recycled holder reports the certificate it currently shows.
 */
package com.elberex.results.screens.certificate_list.adapter

import android.view.View
import android.widget.TextView
import com.elberex.core.data.Certificate
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.core.view.image.ElberexImageView
import com.elberex.results.R

class CertificateHolder(
    itemView: View,
    private val timeHandler: ElberexTimeHandler,
    onItemClickListener: OnItemClickListener
) : ExpandableViewHolder<EmptyPresenter>(itemView, EmptyPresenter()) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.description)

    private val image: ElberexImageView = itemView.findViewById(R.id.image)

    init {
        itemView.setOnClickListener {
            // A local copy lets the type check smart-cast, because actualData is a property.
            val actualData = actualData
            if (actualData is Certificate) {
                onItemClickListener.onItemClick(actualData)
            }
        }
    }

    override fun refreshState(actualData: Any) {
        if (actualData is Certificate) {
            title.text = actualData.title

            // The first certificate's date is multiplied by 1000 before formatting, so 1700000000
            // becomes 1700000000000. An empty certificateList gives 0.
            if (actualData.id.entityType == "tests") {
                description.text = String.format(
                    "%s %s", itemView.context.getString(R.string.common_certificate_received_date_text), timeHandler.convertLongToDateString((actualData.certificateList.firstOrNull()?.date ?: 0L) * 1000)
                )
            } else {
                // The count picks the plural form and also fills its placeholder, so a list of 3
                // gives the text for three certificates.
                description.text = itemView.context.resources.getQuantityString(R.plurals.common_certificates_text, actualData.certificateList.size, actualData.certificateList.size)
            }
            // The image is cleared on every certificate bind, so a recycled row does not keep an
            // earlier image.
            image.setImage(null)
        }
    }
}
