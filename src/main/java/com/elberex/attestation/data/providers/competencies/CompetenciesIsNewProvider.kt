/*
 * Stores the ids of competency tests, one row each, and hands them back as a plain list.
 */
package com.elberex.attestation.data.providers.competencies

import com.elberex.attestation.AttestationDaoProvider
import com.elberex.attestation.data.db.competencies.CompetencyIsNewItem
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The competency tests the user viewed since the last sync, whose "new" mark the server is to clear. */
@Singleton
class CompetenciesIsNewProvider @Inject constructor(daoProvider: AttestationDaoProvider) :
    DaoExtender<Int, CompetencyIsNewItem>(daoProvider, CompetencyIsNewItem::class.java) {

    fun add(id: Int) = addObject(CompetencyIsNewItem(id))

    /**
     * Returns the id of every stored row, in the order the list gives them.
     */
    val ids: List<Int>
        get() = list.map { it.id }

    companion object {
        /**
         * The type name under which these ids are reported.
         */
        const val TYPE = "competency"
    }
}
