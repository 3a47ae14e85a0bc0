/*
 * Fetches one page of the review queue and turns each module entry into a module model paired with
 * its attempt models. It also works out whether this page is the last.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialAttemptModuleModel
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.MaterialAttemptDto

/** A page of the answers that wait for the manager's review, by module in the server's order. */
class GetCheckRequiredListUseCase(
    private val api: MyTeamApiService,
    private val timeHandler: ElberexTimeHandler
) : UseCase<GetCheckRequiredListUseCase.Argument, GetCheckRequiredListUseCase.Result>() {

    class Argument(val managerId: Int, val page: Int)

    /**
     * Each pair holds a module, with its waiting count, and the attempts of that module on this
     * page.
     */
    class Result(val modules: List<Pair<MaterialAttemptModuleModel, List<MaterialAttemptModel>>>, val isLastPage: Boolean)

    override suspend fun execute(args: Argument): Result {
        /**
         * The server's error is checked before success is read, so a failed reply always ends in a
         * CodeException.
         */
        val bean = api.getCheckList(args.managerId, args.page)
        bean.error?.let { throw CodeException(it.code, it.message) }
        /**
         * A null module list gives no modules, and null attempts give that module an empty list.
         */
        val modules = bean.success.modules.orEmpty().map { module ->
            val model = MaterialModuleModel(module.module.id ?: 0, module.module.name.orEmpty(), listOf("task"))
            MaterialAttemptModuleModel(model, module.count) to module.attempts.orEmpty().map { toModel(it, timeHandler) }
        }
        /**
         * The page is the last when the requested page reaches the server's page count. For
         * example, page 3 of 3 is the last, but page 2 of 3 is not.
         */
        return Result(modules, args.page >= bean.success.pagesCount)
    }

    /**
     * The attempt list of a single material uses the same mapper. isNew becomes true only for the
     * value 1, so 0 and any other number read as false.
     */
    companion object {
        /** An attempt with its date shown as day, month, year and time. */
        fun toModel(dto: MaterialAttemptDto, timeHandler: ElberexTimeHandler) = MaterialAttemptModel(
            id = dto.id,
            materialId = dto.materialId,
            materialType = dto.materialType,
            materialName = dto.materialName,
            userId = dto.userId,
            userName = dto.userName,
            status = dto.status,
            date = timeHandler.getDateWithTime(dto.createdAt.toInt()),
            isNew = dto.isNew == 1
        )
    }
}
