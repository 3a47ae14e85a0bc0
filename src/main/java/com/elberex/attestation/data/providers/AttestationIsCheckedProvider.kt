/*
 * Keeps rows of entity id and type that are later sent as lists grouped by type. Each row is
 * written by add and read back per type by getChangedIsChecked.
 */
package com.elberex.attestation.data.providers

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.is_new.AttestationIsCheckedItem
import com.elberex.core.services.isnew.IsNewDto
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The tests whose reviewer's check the user has seen since the last sync. */
@Singleton
class AttestationIsCheckedProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, AttestationIsCheckedItem>(daoProvider, AttestationIsCheckedItem::class.java) {

    /** Notes that the user saw the check of entity [id] of [type]. */
    fun add(id: Int, type: String) = addObject(AttestationIsCheckedItem(id, type))

    /** The entities of [type] whose check was seen, as one list to send (none when there are none). */
    fun getChangedIsChecked(type: String): MutableList<IsNewDto> {
        // Ids are read for one type only and widened to Long, the form the sending DTO takes.
        val ids = dao.queryForEq("type", type).map { it.id.toLong() }
        // All ids of the type go into a single DTO; for example, tests 3 and 8 give one entry
        // "test" with [3, 8].
        return if (ids.isEmpty()) mutableListOf() else mutableListOf(IsNewDto(type, ids))
    }
}
