/*
 * Fetches a material's status breakdown for one manager and turns it into a list of status models.
 * execute reads the success payload and checks five status buckets in a fixed order. It keeps only
 * buckets with a positive user count and converts each through mapStatus, which fills missing
 * fields with empty strings or zeros. Argument carries the three request parameters.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.myteam.data.models.MaterialStatusModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.materials.MaterialStatusListDto
import com.elberex.myteam.services.dtos.materials.StatusDto

class GetMaterialStatusListUseCase(
    private val api: MyTeamApiService
) : UseCase<GetMaterialStatusListUseCase.Argument, List<MaterialStatusModel>>() {

    override suspend fun execute(args: Argument): List<MaterialStatusModel> {
        val response = api.getMaterialStatusList(args.materialsType, args.materialId, args.managerId).success
        // The result follows the order of the checks below: on review, refinement, declined,
        // accepted, not started. A bucket is skipped when it is null, when statuses is null, or
        // when its users value is null or zero. For example, users = 3 is added, while users = 0
        // or users = null is left out.
        return arrayListOf<MaterialStatusModel>()
            .apply {
                response.statuses?.onReview
                    ?.takeIf { (it.users ?: 0) > 0 }
                    ?.let { add(mapStatus(args.materialId, args.materialsType, it)) }

                response.statuses?.refinement
                    ?.takeIf { (it.users ?: 0) > 0 }
                    ?.let { add(mapStatus(args.materialId, args.materialsType, it)) }

                response.statuses?.declined
                    ?.takeIf { (it.users ?: 0) > 0 }
                    ?.let { add(mapStatus(args.materialId, args.materialsType, it)) }

                response.statuses?.accepted
                    ?.takeIf { (it.users ?: 0) > 0 }
                    ?.let { add(mapStatus(args.materialId, args.materialsType, it)) }

                response.statuses?.notStarted
                    ?.takeIf { (it.users ?: 0) > 0 }
                    ?.let { add(mapStatus(args.materialId, args.materialsType, it)) }
            }
    }

    private fun mapStatus(materialId: Int, type: String, status: StatusDto): MaterialStatusModel =
        MaterialStatusModel(
            materialId = materialId,
            materialType = type,
            originStatus = status.name ?: "",
            usersCount = status.users ?: 0,
            attemptsCount = status.attempts ?: 0,
            regularName = when (status.regularName) {
                "not_started" -> "not_started"
                "checking" -> "checking"
                "refinement" -> "rejected"
                "completed" -> "completed"
                "failed" -> "failed"
                else -> status.regularName ?: ""
            }
        )

    /**
     * Request parameters passed straight to getMaterialStatusList. The material id and type are
     * also copied into every returned model.
     */
    class Argument(
        val materialsType: String,
        val materialId: Int,
        val managerId: Int
    )
}
