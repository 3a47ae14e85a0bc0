/*
 * Passes adapter taps to the presenter and the presenter's rows to the adapter. Pull to refresh is
 * on, and the attestation_empty layout shows when the list has no rows.
 */
package com.elberex.attestation.screens.list

import com.elberex.attestation.R
import com.elberex.screens.android.screen.list.AndroidListView
import javax.inject.Inject

/** The root list of the evaluations or competencies module; pulled, it syncs. */
class AttestationListView @Inject constructor() : AndroidListView<AttestationListPresenter, AttestationListAdapter>() {

    override fun createAdapter() = AttestationListAdapter { presenter.onItemClick(it) }

    override fun getEmptyViewLayoutId(): Int = R.layout.attestation_empty

    override fun isSwipeEnabled(): Boolean = true

    fun setItems(items: List<AttestationListItem>) = adapter.setItems(items)
}
