/*
 * Fetches a page of a module's team materials for the given content types and search text. It
 * builds item models around a shared module model and decides whether the page is the last.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.elberex.myteam.data.models.MaterialItemModel
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.services.MyTeamApiService

/**
 * A page of a module's materials assigned to the team. The server applies the filter that the
 * manager saved for the list (FilterRepository).
 */
class GetMaterialListUseCase(private val api: MyTeamApiService) :
    UseCase<GetMaterialListUseCase.Argument, GetMaterialListUseCase.Result>() {

    /**
     * contentTypes are sent to the server as they are and also stored on each item's module model.
     */
    class Argument(val page: Int, val moduleId: Int, val contentTypes: List<String>, val managerId: Int, val query: String)

    class Result(val items: List<MaterialItemModel>, val isLastPage: Boolean)

    override suspend fun execute(args: Argument): Result {
        /**
         * Pages start at 1, so a page of 0 or below is requested as page 1.
         */
        val page = args.page.coerceAtLeast(1)
        /**
         * An empty query is sent as null, so the server gets no search term. The last argument is
         * always null here.
         */
        val bean = api.getMaterials(args.moduleId, args.contentTypes, args.managerId, page, args.query.ifEmpty { null }, null)
        bean.error?.let { throw CodeException(it.code, it.message) }
        /**
         * One module model without a name is shared by every item of the page. It carries only the
         * id and the requested types.
         */
        val module = MaterialModuleModel(args.moduleId, "", args.contentTypes)
        val items = bean.success.materials.orEmpty().map {
            MaterialItemModel(it.id, module, it.contentType, it.name, it.users, it.completed, it.checking)
        }
        /**
         * This uses the raised page number. A request for page 0, when there is one page in all,
         * is therefore reported as the last.
         */
        return Result(items, page >= bean.success.pagesCount)
    }
}
