/*
 * Gives the pager the connection state and the category list, both read through DiscoverRepository
 * on every call.
 */
package com.elberex.discover.screens.pager

import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.discover.services.DiscoverRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads the feed's categories. */
class DiscoverPagerInteractor @Inject constructor(private val repository: DiscoverRepository) : Interactor() {
    /**
     * Read fresh each time and never cached.
     */
    val isOnline: Boolean get() = repository.isOnline

    suspend fun getCategories(): List<DiscoverCategoryBean> = repository.getCategories()
}
