/*
 * An in-memory, insertion-ordered set of ids shared app-wide, with every access synchronized. The
 * ids are lost when the process ends.
 */
package com.elberex.core.providers

import javax.inject.Inject
import javax.inject.Singleton

/** The badge awards (by assignment id) the user has seen and the server is not yet told of. */
@Singleton
class RewardsIsNewProvider @Inject constructor() {
    private val ids = LinkedHashSet<Int>()

    @Synchronized
    fun addId(id: Int) {
        ids.add(id)
    }

    @Synchronized
    fun getIds(): List<Int> = ids.toList()

    @Synchronized
    fun removeIds(sent: List<Int>) {
        // Removes only the ids that were sent, so ids added in the meantime stay queued for the
        // next send.
        ids.removeAll(sent.toSet())
    }
}
