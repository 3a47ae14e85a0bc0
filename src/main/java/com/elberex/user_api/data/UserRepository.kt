/*
 * Feature modules depend on this interface, not on UserRepositoryImpl.
 */
package com.elberex.user_api.data

import com.elberex.user_api.data.model.UserTable

/**
 * The current user: [getUser] from memory, loaded (and stored) on first use; [fetch] loads the
 * profile from the server again; [invalidate] re-reads the stored user.
 */
interface UserRepository {
    /**
     * Suspends because the first call may have to load and store the user.
     */
    suspend fun getUser(): UserTable

    fun invalidate()

    /**
     * Returns nothing; the loaded profile is read afterwards through getUser.
     */
    suspend fun fetch(withGroups: Boolean)
}
