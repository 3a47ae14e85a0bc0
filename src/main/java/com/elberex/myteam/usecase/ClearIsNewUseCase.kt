/*
 * Posts the manager's map of opened items to the server as one JSON string, and turns a server
 * error into a CodeException. Nothing comes back on success.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.elberex.myteam.services.MyTeamApiService
import com.google.gson.Gson

/** Takes the "new" mark off the manager's items: entity type ("task") to the attempts' ids. */
class ClearIsNewUseCase(private val api: MyTeamApiService) : UseCase<ClearIsNewUseCase.Argument, Unit>() {

    class Argument(val items: Map<String, List<Int>>)

    override suspend fun execute(args: Argument) {
        /**
         * The map goes as a single JSON text. For example, mapOf("task" to listOf(5, 7)) is sent
         * as {"task":[5,7]}.
         */
        api.clearIsNew(Gson().toJson(args.items)).error?.let { throw CodeException(it.code, it.message) }
    }
}
