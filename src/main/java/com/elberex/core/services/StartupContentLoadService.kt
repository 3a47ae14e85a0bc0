/*
 * Builds a cold flow that fires the locale-changed event on the bus and emits. Only when asked, it
 * then fetches the profile and emits again.
 */
package com.elberex.core.services

import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import javax.inject.Inject

/**
 * Loads again the content the app shows from its start, as after a change of the content
 * language: the modules drop their stored content of the old language ([CoreEvents.LocaleChanged])
 * and load it anew when next shown; the user's profile is fetched again when asked.
 */
class StartupContentLoadService @Inject constructor(
    private val eventBus: AppEventBus,
    private val userRepository: UserRepository
) {
    /** Emits once the stored content is dropped, and once more when the profile is fetched. */
    fun load(updateProfile: Boolean): Flow<Unit> = flow {
        eventBus.fireEvent(CoreEvents.LocaleChanged())
        emit(Unit)
        // The second value comes only after fetch returns, so a collector that sees two values
        // knows the profile call has finished; if fetch throws, the flow ends with that error
        // after the first value.
        if (updateProfile) {
            userRepository.fetch(false)
            emit(Unit)
        }
    }
}
