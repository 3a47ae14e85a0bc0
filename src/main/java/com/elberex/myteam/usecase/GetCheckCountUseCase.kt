/*
 * Counts the answers waiting for review. The server is asked only when the manager id is the
 * signed-in user's.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.CodeException
import com.elberex.myteam.services.MyTeamApiService

/** How many answers of a manager's team wait for review; the signed-in user reviews only their own team's, so 0 for another manager's. */
class GetCheckCountUseCase(
    private val api: MyTeamApiService,
    private val userStorage: UserStorage
) : UseCase<Int, Int>() {

    override suspend fun execute(args: Int): Int {
        // Any other id returns 0 at once, with no request made.
        if (args != userStorage.user.id) return 0
        val bean = api.getCheckCount(args)
        // A server error is thrown as a CodeException instead of giving a count.
        bean.error?.let { throw CodeException(it.code, it.message) }
        // A successful reply with no count reads as 0.
        return bean.success ?: 0
    }
}
