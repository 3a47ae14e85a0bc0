/*
 * Requests one page of a material's attempts in one status, and raises server errors as
 * CodeException. Each attempt is converted with the review queue's shared mapper, so both lists
 * show dates and the new mark in the same way.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.services.MyTeamApiService

/** A page of the team's attempts at a material in one status; an empty page is the last. */
class GetMaterialAttemptListUseCase(
    private val api: MyTeamApiService,
    private val timeHandler: ElberexTimeHandler
) : UseCase<GetMaterialAttemptListUseCase.Argument, List<MaterialAttemptModel>>() {

    class Argument(val materialType: String, val materialId: Int, val managerId: Int, val status: String, val page: Int)

    override suspend fun execute(args: Argument): List<MaterialAttemptModel> {
        /**
         * All five arguments go to the server unchanged. Unlike the material list, the page number
         * is not raised to at least 1 here.
         */
        val bean = api.getMaterialAttempts(args.materialType, args.materialId, args.managerId, args.status, args.page)
        bean.error?.let { throw CodeException(it.code, it.message) }
        /**
         * A null list becomes an empty one, so a missing list also ends paging.
         */
        return bean.success.orEmpty().map { GetCheckRequiredListUseCase.toModel(it, timeHandler) }
    }
}
