/*
 * Keeps rows of entity id and type that are later sent as lists grouped by type. Each row is
 * written by add and read back per type by getChangedIsNew.
 */
package com.elberex.attestation.data.providers

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.is_new.AttestationIsNewItem
import com.elberex.core.services.isnew.IsNewDto
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The tests and interviews the user viewed since the last sync, whose "new" mark the server is to clear. */
@Singleton
class AttestationIsNewProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, AttestationIsNewItem>(daoProvider, AttestationIsNewItem::class.java) {

    /** Notes that the user viewed entity [id] of [type]. */
    fun add(id: Int, type: String) = addObject(AttestationIsNewItem(id, type))

    /** The viewed entities of [type], as one list to send (none when there are none). */
    fun getChangedIsNew(type: String): MutableList<IsNewDto> {
        // Only rows of the given type are read, and their ids are widened to Long for the DTO.
        val ids = dao.queryForEq("type", type).map { it.id.toLong() }
        // With nothing stored the result is an empty list, not a DTO with no ids.
        return if (ids.isEmpty()) mutableListOf() else mutableListOf(IsNewDto(type, ids))
    }

    /**
     * These are the type values stored with each row and sent with each DTO.
     */
    companion object {
        const val TESTS = "test"
        const val INTERVIEWS = "interview"
    }
}
