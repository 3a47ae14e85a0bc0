/*
 * Shows Certificate rows under CertificateCategory headers, using the shared expandable list
 * adapter. getItemViewType picks a view type from the item's class, and onCreateViewHolder uses it
 * to build either a category header or a certificate row. Header clicks come back through
 * onCategoryClickListener, which expands or collapses that group. After each bind, a header is
 * told whether it may expand: both the per-position rule and the adapter-wide flag must allow it.
 * When the prepared list has exactly one group, that group is expanded automatically.
 */
package com.elberex.results.screens.certificate_list.adapter

import android.view.View
import android.view.ViewGroup
import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateCategory
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.results.R

class CertificateAdapter(
    minVisibleElements: Int,
    private val timeHandler: ElberexTimeHandler,
    private val onItemClickListener: OnItemClickListener
) :
    ExpandableListAdapter<EmptyPresenter, CertificateCategory, Certificate>(EmptyPresenter()) {
    /**
     * Adapter-wide switch changed through setCanCategoryExpand and combined with
     * canExpand(position) during binding. A change shows only on headers bound after it.
     */
    private var canExpand: Boolean = true

    private val onCategoryClickListener = object : OnCategoryClickListener {
        // isExpanded is the header's state when it was tapped: an expanded group collapses and any
        // other group expands.
        override fun onCategoryClick(position: Int, isExpanded: Boolean) {
            if (isExpanded) {
                collapseGroup(position)
            } else {
                expandGroup(position)
            }
        }
    }

    init {
        setMinimalVisibleItems(minVisibleElements)
        setRemoveEmptyGroups(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: EmptyPresenter
    ): ExpandableViewHolder<EmptyPresenter> {
        return if (type == TYPE_HEADER) {
            val view: View = inflateView(parent, R.layout.item_info_subcategory)
            CertificateCategoryHolder(
                view, onCategoryClickListener
            )
        } else {
            val view: View = inflateView(parent, R.layout.item_certificate)
            CertificateHolder(
                view, timeHandler, onItemClickListener
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a Certificate, including category entries, gets the header type.
        return if (getItem(position) is Certificate) TYPE_MATERIAL else TYPE_HEADER
    }

    override fun onBindViewHolder(
        holder: ExpandableViewHolder<EmptyPresenter>,
        position: Int,
        payloads: List<Any>
    ) {
        // The base binding runs first, then only category headers get the combined expand
        // permission. Certificate rows skip the cast.
        super.onBindViewHolder(holder, position, payloads)
        (holder as? CertificateCategoryHolder)?.canExpand(canExpand(position) && canExpand)
    }

    override fun prepareList() {
        super.prepareList()

        // With a single category, its certificates are shown without the user tapping expand.
        if (groups.size == 1) {
            expandGroup(0)
        }
    }

    fun setCanCategoryExpand(canExpand: Boolean) {
        this.canExpand = canExpand
    }

    companion object {
        const val TYPE_HEADER = 2
        const val TYPE_MATERIAL = 3
    }
}
