/*
 * The host app supplies this, so that dashboard code can reach the user's data.
 */
package com.elberex.profile

import com.elberex.user_api.data.UserRepository

/** What the dashboard screens take from outside the assembly: the current user's repository. */
interface DashboardDependencies {
    /**
     * Read by the dashboard's screens and use cases when they need the user.
     */
    val userRepository: UserRepository
}
