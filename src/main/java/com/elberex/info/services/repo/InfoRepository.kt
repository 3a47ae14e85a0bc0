/*
 * Turns the requested ids into server calls, one at a time, saving each answer through the
 * provider before the next. Nothing is caught, so a failure midway keeps the saves made before it.
 */
package com.elberex.info.services.repo

import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.services.InfoApiService
import javax.inject.Inject

/** Fetches parts of the info catalogue from the server and keeps them on the device. */
class InfoRepository @Inject constructor(
    private val api: InfoApiService,
    private val provider: InfoCompoundProvider
) {
    /** What to fetch: a category, or one material. */
    sealed class ID(val id: Int)
    /**
     * Both kinds carry only the number. fetch tells them apart by type, so a category and a
     * material with the same number stay distinct.
     */
    class CategoryID(id: Int) : ID(id)
    class MaterialID(id: Int) : ID(id)

    /** Fetches and keeps [ids]; with no ids, the whole catalogue. Throws when the server can't be had. */
    suspend fun fetch(ids: List<ID>) {
        /**
         * If no category id was asked for, categories are fetched only when the list is entirely
         * empty. A list of material ids alone skips them.
         */
        if (ids.none { it is CategoryID }) {
            if (ids.isEmpty()) provider.saveCategories(api.getCategories(null).success.orEmpty())
        } else {
            ids.filterIsInstance<CategoryID>().forEach { provider.saveCategories(api.getCategories(it.id).success.orEmpty()) }
        }
        /**
         * Materials are saved after any categories of the same call. A material whose answer has
         * no success is skipped.
         */
        ids.filterIsInstance<MaterialID>().forEach { id ->
            api.getMaterial(id.id).success?.let { provider.saveMaterial(it, it.categoryId, it.subcategoryId) }
        }
    }
}
