/*
 * Stores a FilterModel under a name: it copies the model into a FilterDataDto and passes both to
 * FilterRepository.addFilter.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.toInt
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.services.dtos.filter.FilterDataDto

class SetFilterUseCase(
    private val api: FilterRepository
) : UseCase<SetFilterUseCase.Arguments, Unit>() {

    data class Arguments(val name: String, val model: FilterModel)

    override suspend fun execute(args: Arguments) {
        /**
         * isRequired becomes an Int via toInt only when present, so null stays null; the other
         * fields pass unchanged in constructor order.
         */
        val filter = FilterDataDto(
            args.model.isRequired?.toInt(),
            args.model.moduleIds,
            args.model.types,
            args.model.deadline,
            args.model.order,
            args.model.countDays,
            args.model.categoryIds,
            args.model.userIds
        )
        api.addFilter(args.name, filter)
    }
}
