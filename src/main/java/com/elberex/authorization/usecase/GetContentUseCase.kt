/*
 * Wraps StartupContentLoadService.load as a use case, passing the profile flag through and
 * returning its flow unchanged.
 */
package com.elberex.authorization.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.StartupContentLoadService
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject

/** Loads the app's content again ([StartupContentLoadService]); collect the flow to run it. */
class GetContentUseCase @Inject constructor(
    private val contentLoadService: StartupContentLoadService
) : UseCase<GetContentUseCase.Arguments, Flow<Unit>>() {

    /** [updateProfile]: fetch the user's profile too. */
    class Arguments(val updateProfile: Boolean)

    /**
     * Nothing is caught here, so load errors reach whoever collects the flow.
     */
    override suspend fun execute(args: Arguments): Flow<Unit> = contentLoadService.load(args.updateProfile)
}
