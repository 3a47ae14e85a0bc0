/*
 * Shows the card as a swipe-refreshable list whose InfoAdapter gets the presenter and the profile
 * keys. setItems passes the presenter's sections straight on.
 */
package com.elberex.profile.screens.info

import com.elberex.core.data.ProfileKeys
import com.elberex.core.view.results_widget.Widget
import com.elberex.profile.R
import com.elberex.profile.screens.info.adapter.InfoAdapter
import com.elberex.screens.android.screen.list.AndroidListView
import javax.inject.Inject

/** The user's card: a list of sections. */
internal class InfoView @Inject constructor(private val profileKeys: ProfileKeys) :
    AndroidListView<InfoPresenter, InfoAdapter>() {

    /**
     * The keys go to the section holders, which use them to tell the sections apart.
     */
    override fun createAdapter() = InfoAdapter(presenter, profileKeys)

    override fun getTitle(): String = context.getString(R.string.profile_about_you_text)

    /**
     * Enables the pull that calls the presenter's onRefresh.
     */
    override fun isSwipeEnabled(): Boolean = true

    /**
     * Replaces all the sections at once.
     */
    fun setItems(widgets: List<Widget>) = adapter.setItems(widgets)
}
