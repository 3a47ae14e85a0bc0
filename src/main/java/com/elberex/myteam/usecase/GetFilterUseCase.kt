/*
 * Reads a filter saved under a name and converts the stored shape into the screen's filter model.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.toBoolean
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.models.FilterModel

/** The filter saved under a name, empty when none is. */
class GetFilterUseCase(private val repository: FilterRepository) : UseCase<String, FilterModel>() {

    override suspend fun execute(args: String): FilterModel {
        // With nothing saved, a default FilterModel is returned, so callers never get null.
        val filter = repository.getFilter(args) ?: return FilterModel()
        // Fields are passed in the same order. Only isRequired changes form, from the stored Int
        // to a Boolean, and a null one stays null.
        return FilterModel(
            filter.isRequired?.toBoolean(),
            filter.moduleIds,
            filter.types,
            filter.deadline,
            filter.order,
            filter.countDays,
            filter.categoryIds,
            filter.userIds
        )
    }
}
