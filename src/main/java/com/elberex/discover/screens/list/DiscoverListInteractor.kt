/*
 * Passes a category's list request straight to DiscoverRepository, which answers from the server
 * or, offline, from the materials kept on the device.
 */
package com.elberex.discover.screens.list

import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.services.DiscoverRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads a category's materials. */
class DiscoverListInteractor @Inject constructor(private val repository: DiscoverRepository) : Interactor() {
    suspend fun getDiscovers(categoryId: Int, sort: String?, query: String?): List<DiscoverBean> =
        repository.getDiscovers(categoryId, sort, query)
}
